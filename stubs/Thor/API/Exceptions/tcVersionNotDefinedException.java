/*
 * Stand-in for the legacy engine's error that a form version is not defined.
 */
package Thor.API.Exceptions;

public class tcVersionNotDefinedException extends Exception {

    public tcVersionNotDefinedException(String message) {
        super(message);
    }
}
