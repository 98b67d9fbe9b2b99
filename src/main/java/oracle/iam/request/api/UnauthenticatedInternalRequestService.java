package oracle.iam.request.api;

import java.io.Serializable;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;

/**
 * What the program itself asks of requests made by callers who are not signed in.
 */
public interface UnauthenticatedInternalRequestService {

    /** The value that the attribute's pre-population adapter in the model's data set gives, null without one. */
    Serializable prePopulate(String attributeName, String requestModel, RequestData requestData) throws RequestServiceException;
}
