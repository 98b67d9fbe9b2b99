/*
 * Stand-in for the legacy engine's API error on a result-set column that does not exist.
 */
package Thor.API.Exceptions;

public class tcColumnNotFoundException extends Exception {

    public tcColumnNotFoundException(String message) {
        super(message);
    }
}
