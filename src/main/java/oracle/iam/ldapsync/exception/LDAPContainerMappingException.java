package oracle.iam.ldapsync.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The directory container mapper could not be found or read.
 */
public class LDAPContainerMappingException extends SuperException {

    public LDAPContainerMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
