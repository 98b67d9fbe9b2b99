package oracle.iam.exception;

import java.io.Serializable;

/**
 * The operation is not supported as asked (for example, directly where it needs a request).
 */
public class UnSupportedOperationException extends OIMServiceException {

    public UnSupportedOperationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
