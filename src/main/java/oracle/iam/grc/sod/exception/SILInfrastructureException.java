package oracle.iam.grc.sod.exception;

/**
 * Thrown when the SoD integration layer's infrastructure (a database, a connection) fails.
 */
public class SILInfrastructureException extends Exception {

    public SILInfrastructureException(String message, Throwable cause) {
        super(message, cause);
    }
}
