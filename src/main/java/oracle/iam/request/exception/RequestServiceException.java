/*
 * Failure raised by the request service; each of the four constructors passes its arguments
 * unchanged to the parent exception, which keeps the code, message, error data and cause.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Failure of the request service; its subclasses name the kind of failure.
 */
public class RequestServiceException extends OIMServiceException {

    public RequestServiceException(String errorMessage) {
        super(errorMessage);
    }

    public RequestServiceException(Throwable cause) {
        super(cause);
    }

    public RequestServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Same as the coded form, with the underlying cause kept as well.
     */
    public RequestServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
