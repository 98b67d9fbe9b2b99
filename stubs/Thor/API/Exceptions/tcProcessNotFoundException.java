/*
 * Stand-in for the legacy engine's error that a process instance is not found.
 */
package Thor.API.Exceptions;

public class tcProcessNotFoundException extends Exception {

    public tcProcessNotFoundException(String message) {
        super(message);
    }
}
