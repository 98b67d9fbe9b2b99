package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * The entity is not one that the request asks for.
 */
public class EntityNotRequestedException extends RequestServiceException {

    public EntityNotRequestedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
