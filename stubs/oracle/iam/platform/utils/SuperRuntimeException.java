/*
 * Stand-in for the platform's unchecked exception root: a message with an error code and its data.
 */
package oracle.iam.platform.utils;

public class SuperRuntimeException extends RuntimeException {

    private String errorCode;
    private Object[] errorData;

    public SuperRuntimeException(String message) {
        super(message);
    }

    public SuperRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SuperRuntimeException(Throwable cause) {
        super(cause);
    }

    public SuperRuntimeException(String errorCode, String message, Object[] errorData) {
        super(message);
        this.errorCode = errorCode;
        this.errorData = errorData;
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
