/*
 * Stand-in for the kernel's exception root: a message with an error code and its data, and the
 * process it ended (0 for none).
 */
package oracle.iam.platform.kernel;

public class OrchestrationException extends RuntimeException {

    private String errorCode;
    private Object[] errorData;
    private long processID;

    public OrchestrationException(String message) {
        super(message);
    }

    public OrchestrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrchestrationException(Throwable cause) {
        super(cause);
    }

    public long getProcessID() {
        return processID;
    }

    public void setProcessID(long processID) {
        this.processID = processID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object[] getErrorData() {
        return errorData;
    }

    public void setErrorData(Object[] errorData) {
        this.errorData = errorData;
    }
}
