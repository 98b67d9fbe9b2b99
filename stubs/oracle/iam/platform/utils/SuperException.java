/*
 * Stand-in for the platform's checked exception root: a message with an error code, its data and
 * parameters.
 */
package oracle.iam.platform.utils;

public class SuperException extends Exception {

    private String errorCode;
    private Object[] errorData;
    private String[] parameters;
    private java.util.List<oracle.iam.exception.OIMError> errors;
    private String errorMessage;

    public SuperException() {
    }

    public SuperException(String message) {
        super(message);
    }

    public SuperException(String message, Throwable cause) {
        super(message, cause);
    }

    public SuperException(Throwable cause) {
        super(cause);
    }

    public SuperException(String message, Throwable cause, String errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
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

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    /** The text of the error for a reader, when it differs from the message. */
    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : getMessage();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrors(java.util.List<oracle.iam.exception.OIMError> errors) {
        this.errors = errors;
    }
}
