package oracle.iam.exception;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of a service operation: an error code, a message and the message's data, and the
 * errors found (the exception's own error first, unless they are set).
 */
public class OIMServiceException extends SuperException {

    private String errorMessage;
    private List<OIMError> errors = new ArrayList<OIMError>();

    public OIMServiceException(String errorMessage) {
        this(null, errorMessage, null, null);
    }

    public OIMServiceException(Throwable cause) {
        this(null, String.valueOf(cause), null, cause);
    }

    public OIMServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        this(errorCode, errorMessage, errorData, null);
    }

    public OIMServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorMessage, cause, errorCode);
        setErrorData(errorData);
        this.errorMessage = errorMessage;
        errors.add(new OIMError(errorCode, errorMessage, errorData));
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<OIMError> getErrors() {
        return errors;
    }

    public void setErrors(List<OIMError> errors) {
        this.errors = errors;
    }
}
