package oracle.iam.configservice.exception;

/**
 * The attribute's possible values name a lookup that cannot be read.
 */
public class InvalidLookupException extends ConfigManagerException {

    public InvalidLookupException(String message) {
        super(message);
    }

    public InvalidLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
