/*
 * Stand-in for the legacy engine's API error: a message, the text shown to the user and a severity.
 */
package Thor.API.Exceptions;

public class tcAPIException extends Exception {

    private final String errorMessage;
    private String severity;

    public tcAPIException(String message, String errorMessage) {
        super(message);
        this.errorMessage = errorMessage;
    }

    public tcAPIException(String message) {
        this(message, message);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }
}
