/*
 * Stand-in for the legacy engine's lookup API error: a lookup code that does not exist.
 */
package Thor.API.Exceptions;

public class tcInvalidLookupException extends Exception {

    public tcInvalidLookupException(String message) {
        super(message);
    }
}
