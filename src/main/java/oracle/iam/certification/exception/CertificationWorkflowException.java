package oracle.iam.certification.exception;

import java.io.Serializable;

/**
 * Thrown when an error occurs while a certification operation is communicating with the workflow service.
 */
public class CertificationWorkflowException extends CertificationRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = -7389940884381648827L;

    /**
     * Constructs a new {@code CertificationWorkflowException} instance given an error key and a list of error data.
     *
     * @param errorCode The error key defined for this exception.
     * @param errorData The user data associated with the operation.
     */
    public CertificationWorkflowException(final String errorCode, final String[] errorData) {
        // Passes key and data straight to the shared parent, which formats the message at
        // construction.
        super(errorCode, errorData);
    }
}
