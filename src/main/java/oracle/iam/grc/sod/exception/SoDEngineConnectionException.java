package oracle.iam.grc.sod.exception;

/**
 * Thrown when the SoD engine cannot be reached or refuses the sign-in.
 */
public class SoDEngineConnectionException extends Exception {

    public SoDEngineConnectionException(String message) {
        super(message);
    }

    public SoDEngineConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
