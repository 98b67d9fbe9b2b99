package oracle.iam.certification.exception;

import java.io.Serializable;

/**
 * Thrown when an instance of a certification operation receives or finds an invalid argument.
 */
public class InvalidArgumentException extends CertificationRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = -5905282034372684950L;

    /**
     * Constructs a new {@code InvalidArgumentException} instance given an error key and a list of error data.
     *
     * @param errorCode The unique identifier associated with this exception.
     * @param errorData The user data associated with the operation.
     */
    public InvalidArgumentException(final String errorCode, final String[] errorData) {
        // No check of key or data is made here; both go straight to the shared parent.
        super(errorCode, errorData);
    }
}
