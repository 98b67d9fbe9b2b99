/*
 * Stand-in for the kernel's failure about an asynchronous (deferred) event of a process.
 */
package oracle.iam.platform.kernel;

public class AsyncEventException extends OrchestrationException {

    public AsyncEventException(long processId, String message) {
        super(message);
        setProcessID(processId);
    }

    public long getProcessId() {
        return getProcessID();
    }
}
