package oracle.iam.api;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * The unified service: carries out the operation that request data describes, directly or as a
 * request, as the caller intends and the caller's rights allow.
 */
public interface OIMService {

    /** What the caller intends: a request (that may need approval) or a direct operation. */
    enum Intent {
        REQUEST, DIRECT, ANY
    }

    OperationResult doOperation(RequestData requestData, Intent intent) throws OIMServiceException;
}
