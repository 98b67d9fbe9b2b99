package oracle.iam.grc.sod.exception;

/**
 * Thrown when a service component of the SoD integration layer fails.
 */
public class SILServiceComponentException extends Exception {

    public SILServiceComponentException(String message) {
        super(message);
    }

    public SILServiceComponentException(String message, Throwable cause) {
        super(message, cause);
    }
}
