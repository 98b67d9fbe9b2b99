/*
 * Signals an operation that has not yet completed, with the message resolved from the error key
 * and data through the shared resource bundle.
 */
package oracle.iam.certification.exception;

import java.io.Serializable;

public class NotYetCompletedException extends CertificationServiceException implements Serializable {
    private static final long serialVersionUID = 9193638657438887L;

    public NotYetCompletedException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
