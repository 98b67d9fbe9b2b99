package oracle.iam.configservice.exception;

/**
 * The new type does not fit the attribute's values.
 */
public class IncompatibleDataTypesException extends ConfigManagerException {

    public IncompatibleDataTypesException(String message) {
        super(message);
    }
}
