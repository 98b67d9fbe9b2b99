/*
 * Adds no fields; both constructors hand the message, with or without a cause, to the parent
 * unchanged.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: invalid question.
 */
public class InvalidQuestionException extends AuthSelfServiceException {

    public InvalidQuestionException(String message) {
        super(message);
    }

    public InvalidQuestionException(String message, Throwable cause) {
        super(message, cause);
    }
}
