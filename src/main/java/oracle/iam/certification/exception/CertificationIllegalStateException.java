package oracle.iam.certification.exception;

import java.io.Serializable;

public class CertificationIllegalStateException extends CertificationRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = -5072430580618337819L;

    /**
     * Creates a new {@code CertificationIllegalStateException} instance given the error key and the service
     * error data.
     *
     * @param errorCode The unique identifier associated with this exception.
     * @param errorData The user data associated with the operation.
     */
    public CertificationIllegalStateException(final String errorCode, final String[] errorData) {
        // Key and data pass through unchanged. The data fills the placeholders of the message the
        // key selects.
        super(errorCode, errorData);
    }
}
