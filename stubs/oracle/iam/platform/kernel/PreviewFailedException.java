/*
 * Stand-in for the kernel's failure of a previewer.
 */
package oracle.iam.platform.kernel;

public class PreviewFailedException extends OrchestrationException {

    public PreviewFailedException(String message) {
        super(message);
    }
}
