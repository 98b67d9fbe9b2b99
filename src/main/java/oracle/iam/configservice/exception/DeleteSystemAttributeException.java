package oracle.iam.configservice.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * No single custom attribute of the name can be removed.
 */
public class DeleteSystemAttributeException extends SuperRuntimeException {

    public DeleteSystemAttributeException() {
        super("No single custom attribute of the name can be removed");
    }
}
