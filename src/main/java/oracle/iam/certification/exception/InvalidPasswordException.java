package oracle.iam.certification.exception;

import java.io.Serializable;

public class InvalidPasswordException extends CertificationServiceException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = 6159676701034325478L;

    /**
     * Constructs a new {@code InvalidPasswordException} instance.
     */
    public InvalidPasswordException() {
        // Fixed key with no message data.
        super("IAM-8050033", null);
    }
}
