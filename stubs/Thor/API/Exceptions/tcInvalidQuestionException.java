/*
 * Stand-in for the legacy engine's error: invalid question.
 */
package Thor.API.Exceptions;

public class tcInvalidQuestionException extends Exception {

    public tcInvalidQuestionException(String message) {
        super(message);
    }
}
