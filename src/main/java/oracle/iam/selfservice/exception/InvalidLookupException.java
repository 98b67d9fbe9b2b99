/*
 * Forwards a message, a cause or both to AuthSelfServiceException; unlike several siblings it has
 * a cause-only constructor, which passes no message.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: invalid lookup.
 */
public class InvalidLookupException extends AuthSelfServiceException {

    public InvalidLookupException(String message) {
        super(message);
    }

    public InvalidLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidLookupException(Throwable cause) {
        super(cause);
    }
}
