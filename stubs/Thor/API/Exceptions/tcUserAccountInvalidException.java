/*
 * Stand-in for the legacy engine's error: user account invalid.
 */
package Thor.API.Exceptions;

public class tcUserAccountInvalidException extends Exception {

    public tcUserAccountInvalidException(String message) {
        super(message);
    }
}
