/*
 * Stand-in for the legacy engine's error that a form is not found.
 */
package Thor.API.Exceptions;

public class tcFormNotFoundException extends Exception {

    public tcFormNotFoundException(String message) {
        super(message);
    }
}
