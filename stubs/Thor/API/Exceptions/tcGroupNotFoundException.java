/*
 * Stand-in for the legacy engine's API error on a role that does not exist.
 */
package Thor.API.Exceptions;

public class tcGroupNotFoundException extends Exception {

    public tcGroupNotFoundException(String message) {
        super(message);
    }
}
