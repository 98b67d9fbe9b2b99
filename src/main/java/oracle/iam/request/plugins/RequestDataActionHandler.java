package oracle.iam.request.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: business logic that a request model runs after an approver changed the data of a
 * submitted request.
 */
public interface RequestDataActionHandler {

    void execute(String requestId, RequestData requestData);
}
