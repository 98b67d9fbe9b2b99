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
        this(errorCode, LRB.DEFAULT.getString(errorCode, errorData), errorData, null, cause);
    }

    /** The failure of an event with the code, message and data (the event's name is not kept). */
    public EventFailedException(String errorCode, String message, Object[] errorData, String eventName, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }

    /** The same, failing the process of that id. */
    public EventFailedException(long processId, String errorCode, String message, Object[] errorData, String eventName,
            Throwable cause) {
        this(errorCode, message, errorData, eventName, cause);
        setProcessID(processId);
    }

    /** The same with one datum. */
    public EventFailedException(long processId, String errorCode, String message, Object errorData, String eventName,
            Throwable cause) {
        this(processId, errorCode, message, new Object[] { errorData }, eventName, cause);
    }

    /** The messages of this failure and of each of its causes, outermost first. */
    public String[] getLocalizedMessages() {
        java.util.List<String> messages = new java.util.ArrayList<String>();
        for (Throwable t = this; t != null; t = t.getCause()) {
            messages.add(t.getMessage());
        }
        return messages.toArray(new String[0]);
    }

    /** The text that the failure's message adds to its code's: none apart from the code's message here. */
    public String getAdditionalMessage() {
        return getErrorCode() == null ? null : getMessage();
    }
}
