/*
 * Stand-in for the legacy engine's API error on an organization that does not exist.
 */
package Thor.API.Exceptions;

public class tcOrganizationNotFoundException extends Exception {

    public tcOrganizationNotFoundException(String message) {
        super(message);
    }
}
