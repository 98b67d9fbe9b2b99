/*
 * Stand-in for the kernel's exception root: a message with an error code and its data.
 */
package oracle.iam.platform.kernel;

public class OrchestrationException extends RuntimeException {

    private String errorCode;
    private Object[] errorData;

    public OrchestrationException(String message) {
        super(message);
    }

    public OrchestrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrchestrationException(Throwable cause) {
        super(cause);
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
