package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Failure of the configuration service. Unchecked: the service's callers catch its subtypes around
 * kernel calls that declare none.
 */
public class ConfigManagerException extends SuperRuntimeException {

    public ConfigManagerException(String message) {
        super(message);
    }

    public ConfigManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigManagerException(Throwable cause) {
        super(cause);
    }

    /** The message of the code with its data; the code and data go with it. */
    protected ConfigManagerException(String errorCode, Object[] errorData) {
        super(LRB.DEFAULT.getString(errorCode, errorData));
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
