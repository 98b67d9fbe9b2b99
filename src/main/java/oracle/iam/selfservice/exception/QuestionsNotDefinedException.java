/*
 * Forwards a message and an optional cause to AuthSelfServiceException; because it is a subclass,
 * a handler for the parent type catches it too.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: questions not defined.
 */
public class QuestionsNotDefinedException extends AuthSelfServiceException {

    public QuestionsNotDefinedException(String message) {
        super(message);
    }

    public QuestionsNotDefinedException(String message, Throwable cause) {
        super(message, cause);
    }
}
