/*
 * Stand-in for the legacy engine's error of a bulk call: a summary and the messages of the items
 * that failed.
 */
package Thor.API.Exceptions;

public class tcBulkException extends Exception {

    public String isMessage;
    public String[] isErrorMessages;

    public tcBulkException(String message, String[] errorMessages) {
        super(message);
        this.isMessage = message;
        this.isErrorMessages = errorMessages;
    }
}
