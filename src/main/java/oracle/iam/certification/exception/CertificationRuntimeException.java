package oracle.iam.certification.exception;

import java.io.Serializable;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * <p>
 * An abstract parent class to be extended by Exceptions used by the Identity Certification services. Instances of this class extend their associated
 * error keys with error data to be used in constructing up a more detailed message.
 * </p>
 */
abstract class CertificationRuntimeException extends SuperRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = -8938294893976206939L;

    /**
     * Constructs a new {@code CertificationRuntimeException} instance given an error key and a list of error data.
     *
     * @param errorCode The error key defined for this exception.
     * @param errorData The user data associated with the operation.
     */
    public CertificationRuntimeException(final String errorCode, final Serializable[] errorData) {
        // The message is looked up and formatted once, here, from the default bundle. The key and
        // raw data are also passed on to the parent.
        super(errorCode, LRB.DEFAULT.getString(errorCode, (Object[]) errorData), errorData);
    }
}
