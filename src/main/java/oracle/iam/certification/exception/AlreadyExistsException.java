package oracle.iam.certification.exception;

import java.io.Serializable;

/**
 * Extends CertificationServiceException rather than the runtime parent; the caller supplies both
 * the key and its data.
 */
public class AlreadyExistsException extends CertificationServiceException implements Serializable {
    /**
     * Id of the class serialization.
     */
    private static final long serialVersionUID = 3384245973297058891L;

    /**
     * Constructs a new {@code AlreadyExistsException} instance given an error key and a list of error data.
     *
     * @param errorCode The error key defined for this exception.
     * @param errorData The user data associated with the operation.
     */
    public AlreadyExistsException(final String errorCode, final String[] errorData) {
        super(errorCode, errorData);
    }
}
