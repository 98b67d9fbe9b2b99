/*
 * Stand-in for the kernel's failure of a handler's event, which fails the process.
 */
package oracle.iam.platform.kernel;

import oracle.iam.platform.kernel.resources.LRB;

public class EventFailedException extends OrchestrationException {

    public EventFailedException(String message) {
        super(message);
    }

    public EventFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventFailedException(long processId, String message, Throwable cause) {
        super(message, cause);
        setProcessID(processId);
    }

    /** The failure of the code with its data; the message is the code's, from the kernel's bundle. */
    public EventFailedException(String errorCode, Object[] errorData, Throwable cause) {
        this(errorCode, LRB.DEFAULT.getString(errorCode, errorData), null, null, cause);
        setErrorData(errorData);
    }

    /** The failure of an event with the code, message and additional message (the event's name is not kept). */
    public EventFailedException(String errorCode, String message, String additionalMessage, String eventName, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
        this.additionalMessage = additionalMessage;
    }

    /** The same, failing the process of that id. */
    public EventFailedException(long processId, String errorCode, String message, String additionalMessage, String eventName,
            Throwable cause) {
        this(errorCode, message, additionalMessage, eventName, cause);
        setProcessID(processId);
    }

    private String additionalMessage;

    /** The messages of this failure and of each of its causes, outermost first. */
    public String[] getLocalizedMessages() {
        java.util.List<String> messages = new java.util.ArrayList<String>();
        for (Throwable t = this; t != null; t = t.getCause()) {
            messages.add(t.getMessage());
        }
        return messages.toArray(new String[0]);
    }

    /** The text that the failure adds to its code's message: the one given, else the code's message. */
    public String getAdditionalMessage() {
        return additionalMessage != null ? additionalMessage : getErrorCode() == null ? null : getMessage();
    }
}
