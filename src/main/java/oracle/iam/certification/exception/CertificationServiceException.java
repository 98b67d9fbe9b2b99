package oracle.iam.certification.exception;

import java.io.Serializable;

import oracle.iam.certification.resources.LRB;
import oracle.iam.exception.OIMServiceException;

/**
 * <p>
 * An abstract parent class to be extended by Exceptions used by the Identity Certification services. Instances of this class extend their associated
 * error keys with error data to be used in constructing up a more detailed message.
 * </p>
 */
public abstract class CertificationServiceException extends OIMServiceException {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = -8519836725312579200L;

    /**
     * Constructs a new {@code CertificationServiceException} instance given an error key and a list of error data.
     *
     * @param errorCode The error key defined for this exception.
     * @param errorData The user data associated with the operation.
     */
    public CertificationServiceException(final String errorCode, final Serializable[] errorData) {
        // Builds the message the same way as CertificationRuntimeException, but under
        // OIMServiceException. A null data array, as InvalidPasswordException passes, goes on as
        // null.
        super(errorCode, LRB.DEFAULT.getString(errorCode, (Object[]) errorData), errorData);
    }
}
