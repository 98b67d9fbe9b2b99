package oracle.iam.grc.sod.exception;

/**
 * Thrown when a registration (of a system context) is missing or wrong.
 */
public class SILRegistrationException extends Exception {

    public SILRegistrationException(String message) {
        super(message);
    }
}
