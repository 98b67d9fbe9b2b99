/*
 * Stand-in for the kernel's error of a validation handler that could not validate.
 */
package oracle.iam.platform.kernel;

public class ValidationException extends OrchestrationException {

    public ValidationException(String message) {
        super(message);
    }
}
