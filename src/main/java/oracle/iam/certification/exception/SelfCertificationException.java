/*
 * Signals a self-certification case, with the message resolved from the caller's error key and
 * data through the shared resource bundle.
 */
package oracle.iam.certification.exception;

import java.io.Serializable;

public class SelfCertificationException extends CertificationServiceException implements Serializable {
    private static final long serialVersionUID = 5595679334944230505L;

    public SelfCertificationException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
