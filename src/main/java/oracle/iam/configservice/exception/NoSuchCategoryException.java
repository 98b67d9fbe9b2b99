/*
 * Configuration-service failure for a category name the entity lacks.
 */
package oracle.iam.configservice.exception;

import java.io.Serializable;

/**
 * The entity has no category of the name.
 */
public class NoSuchCategoryException extends ConfigManagerException {

    public NoSuchCategoryException(String message) {
        super(message);
    }

    /**
     * Sets the error code and data directly; the message is used as given, not looked up from the
     * code as in ConfigManagerException's code constructor.
     */
    public NoSuchCategoryException(String message, String errorCode, Serializable[] errorData) {
        super(message);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
