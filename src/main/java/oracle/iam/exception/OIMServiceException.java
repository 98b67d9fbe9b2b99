/*
 * Carries a service failure's code, message and message data, and keeps a list of OIMError records
 * that starts with one built from those same values. Every constructor ends in the four-argument
 * one, so that first entry is always added; setErrors can later replace the whole list. The
 * constructors that take a cause first pull the code and data out of an OrchestrationException or
 * SuperException cause through codeOf and dataOf.
 */
package oracle.iam.exception;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.utils.SuperException;

/**
 * Failure of a service operation: an error code, a message and the message's data, and the
 * errors found (the exception's own error first, unless they are set).
 */
public class OIMServiceException extends SuperException {

    private String errorMessage;
    /**
     * getErrors hands out this list itself, so callers may append further errors to it directly.
     */
    private List<OIMError> errors = new ArrayList<OIMError>();

    public OIMServiceException(String errorMessage) {
        this(null, errorMessage, null, null);
    }

    /** Wraps the cause, taking over the error code and data of a platform failure. */
    public OIMServiceException(Throwable cause) {
        // With a null cause the message becomes the string "null", and codeOf and dataOf both give
        // null.
        this(codeOf(cause), String.valueOf(cause), dataOf(cause), cause);
    }

    public OIMServiceException(String errorMessage, Throwable cause) {
        this(codeOf(cause), errorMessage, dataOf(cause), cause);
    }

    private static String codeOf(Throwable cause) {
        // OrchestrationException is tested first; any other Throwable, and null, yields a null
        // code.
        return cause instanceof OrchestrationException ? ((OrchestrationException) cause).getErrorCode()
            : cause instanceof SuperException ? ((SuperException) cause).getErrorCode() : null;
    }

    private static Serializable[] dataOf(Throwable cause) {
        Object[] data = cause instanceof OrchestrationException ? ((OrchestrationException) cause).getErrorData()
            : cause instanceof SuperException ? ((SuperException) cause).getErrorData() : null;
        if (data == null) {
            return null;
        }
        Serializable[] values = new Serializable[data.length];
        for (int i = 0; i < data.length; i++) {
            // Elements that are not Serializable are kept as their string form, so the array stays
            // serializable; a null element fails the instanceof test and becomes the string
            // "null".
            values[i] = data[i] instanceof Serializable ? (Serializable) data[i] : String.valueOf(data[i]);
        }
        return values;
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
