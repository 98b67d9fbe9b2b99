/*
 * Stand-in for the legacy engine's API error on a object that does not exist.
 */
package Thor.API.Exceptions;

public class tcObjectNotFoundException extends Exception {

    public tcObjectNotFoundException(String message) {
        super(message);
    }
}
