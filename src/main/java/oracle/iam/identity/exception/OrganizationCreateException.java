/*
 * Reports a failed organization create. It carries a message, and optionally a cause, up to
 * OrganizationManagerException, under which callers may catch it.
 */
package oracle.iam.identity.exception;

/**
 * An organization could not be created.
 */
public class OrganizationCreateException extends OrganizationManagerException {

    public OrganizationCreateException(String message) {
        super(message);
    }

    public OrganizationCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
