package oracle.iam.request.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of the request service.
 */
public class RequestServiceException extends SuperException {

    public RequestServiceException(String message) {
        super(message);
    }
}
