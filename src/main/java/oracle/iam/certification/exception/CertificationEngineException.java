package oracle.iam.certification.exception;

import java.io.Serializable;

/**
 * Thrown when the certification engine encounters an unexpected error during its operation.
 */
public class CertificationEngineException extends CertificationRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = 1915345354334225704L;

    /**
     * Constructs new {@code CertificationEngineException} instance given the key of the log message
     * describing the unexpected error.
     *
     * @param logKey The unique key associated with the log message.
     */
    public CertificationEngineException(final String logKey) {
        // Always uses one fixed key. The given log key is the only message argument.
        super("IAM-8010008", new String[] { logKey });
    }
}
