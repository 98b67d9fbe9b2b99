/*
 * Stand-in for the legacy engine's lookup API error: a lookup value that is not valid.
 */
package Thor.API.Exceptions;

public class tcInvalidValueException extends Exception {

    public tcInvalidValueException(String message) {
        super(message);
    }
}
