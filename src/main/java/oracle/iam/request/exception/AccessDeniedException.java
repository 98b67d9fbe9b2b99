package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * The signed-in user may not do this with the request.
 */
public class AccessDeniedException extends RequestServiceException {

    public AccessDeniedException(String errorMessage, Throwable cause) {
        super(null, errorMessage, null, cause);
    }

    public AccessDeniedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
