/*
 * Stand-in for the kernel's failure of a validation handler: the orchestration does not run.
 */
package oracle.iam.platform.kernel;

public class ValidationFailedException extends OrchestrationException {

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }
}
