/*
 * Stand-in for the platform's refusal of an operation to the signed-in user: unchecked (the
 * organization handlers call the services that refuse without declaring it), with an error code
 * and its data.
 */
package oracle.iam.platform.authz.exception;

public class AccessDeniedException extends RuntimeException {

    private String errorCode;
    private Object[] errorData;
    private String[] parameters;

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(Throwable cause) {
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

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }
}
