package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * The request is closed or withdrawn already.
 */
public class RequestAlreadyClosedException extends RequestServiceException {

    public RequestAlreadyClosedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
