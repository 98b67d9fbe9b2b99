/*
 * Holds one error of a service call as plain serializable state; OIMServiceException builds one
 * from its own code, message and data, while the message-only constructor leaves code and data
 * null until the setters fill them.
 */
package oracle.iam.exception;

import java.io.Serializable;

/**
 * One error of a service call: its code, message and the data the message was made of.
 */
public class OIMError implements Serializable {

    private String errorCode;
    private String errorMessage;
    /**
     * Stored as given, not copied, so later changes to the caller's array show through
     * getErrorData.
     */
    private Serializable[] errorData;

    public OIMError(String errorCode, String errorMessage, Serializable[] errorData) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
    }

    public OIMError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorData(Serializable[] errorData) {
        this.errorData = errorData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Serializable[] getErrorData() {
        return errorData;
    }
}
