/*
 * Stand-in for the legacy engine's error: number of challenges mismatch.
 */
package Thor.API.Exceptions;

public class tcNumberOfChallengesMismatchException extends Exception {

    public tcNumberOfChallengesMismatchException(String message) {
        super(message);
    }
}
