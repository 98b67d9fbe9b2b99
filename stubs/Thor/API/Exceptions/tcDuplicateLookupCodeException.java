/*
 * Stand-in for the legacy engine's lookup API error: a lookup code that exists already.
 */
package Thor.API.Exceptions;

public class tcDuplicateLookupCodeException extends Exception {

    public tcDuplicateLookupCodeException(String message) {
        super(message);
    }
}
