package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * The request is not valid as a whole (for example, it names no entity, or is bulk where the model is not).
 */
public class InvalidRequestException extends OIMServiceException {

    public InvalidRequestException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
