package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * No single custom attribute of the name can be removed.
 */
public class DeleteSystemAttributeException extends SuperRuntimeException {

    public DeleteSystemAttributeException() {
        super("No single custom attribute of the name can be removed");
    }

    /** A system attribute cannot be removed: the message of the code with its data. */
    public DeleteSystemAttributeException(String errorCode, Object[] errorData) {
        super(LRB.DEFAULT.getString(errorCode, errorData));
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
