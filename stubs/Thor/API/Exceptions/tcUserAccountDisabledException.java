/*
 * Stand-in for the legacy engine's error: user account disabled.
 */
package Thor.API.Exceptions;

public class tcUserAccountDisabledException extends Exception {

    public tcUserAccountDisabledException(String message) {
        super(message);
    }
}
