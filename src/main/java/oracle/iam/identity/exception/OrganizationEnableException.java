/*
 * Reports that an organization could not be enabled. The message and optional cause pass to
 * OrganizationManagerException, whose catch blocks also receive it.
 */
package oracle.iam.identity.exception;

/**
 * An organization could not be enabled.
 */
public class OrganizationEnableException extends OrganizationManagerException {

    public OrganizationEnableException(String message) {
        super(message);
    }

    public OrganizationEnableException(String message, Throwable cause) {
        super(message, cause);
    }
}
