/*
 * Stand-in for the legacy engine's error that an IT resource instance is not found.
 */
package Thor.API.Exceptions;

public class tcITResourceNotFoundException extends Exception {

    public tcITResourceNotFoundException(String message) {
        super(message);
    }
}
