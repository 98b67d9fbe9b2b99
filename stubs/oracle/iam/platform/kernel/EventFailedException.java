/*
 * Stand-in for the kernel's failure of a handler's event, which fails the process.
 */
package oracle.iam.platform.kernel;

public class EventFailedException extends OrchestrationException {

    public EventFailedException(String message) {
        super(message);
    }

    public EventFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventFailedException(long processId, String message, Throwable cause) {
        super(message, cause);
    }
}
