package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * The data of a request is not valid (an attribute, an entity or a beneficiary).
 */
public class InvalidRequestDataException extends OIMServiceException {

    public InvalidRequestDataException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public InvalidRequestDataException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
