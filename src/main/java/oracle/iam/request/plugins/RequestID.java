package oracle.iam.request.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: makes the id of a new request (letters and digits only). Without one the
 * request's key is its id.
 */
public interface RequestID {

    String generateRequestID(RequestData requestData);
}
