/*
 * Wraps remediation failures as an OIMServiceException from a plain message and/or an underlying
 * cause, with no error-key lookup through the resource bundle, unlike sibling exceptions.
 */
package oracle.iam.certification.exception;

import oracle.iam.exception.OIMServiceException;

public class RemediationException extends OIMServiceException {
    public RemediationException(Exception exception) {
        super(exception);
    }

    public RemediationException(String message, Exception exception) {
        super(message, exception);
    }

    public RemediationException(String message) {
        super(message);
    }

    public RemediationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
