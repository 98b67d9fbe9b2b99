package oracle.iam.configservice.exception;

/**
 * The attribute cannot become required while values are missing.
 */
public class CannotChangeToRequiredYetException extends ConfigManagerException {

    public CannotChangeToRequiredYetException(String message) {
        super(message);
    }
}
