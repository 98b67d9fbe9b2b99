/*
 * Stand-in for the legacy engine's error for a user that does not exist.
 */
package Thor.API.Exceptions;

public class tcUserNotFoundException extends Exception {

    public tcUserNotFoundException(String message) {
        super(message);
    }

    public tcUserNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
