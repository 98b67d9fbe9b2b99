package oracle.iam.configservice.exception;

/**
 * The caller may not change the configuration.
 */
public class AccessDeniedException extends ConfigManagerException {

    public AccessDeniedException(String message) {
        super(message);
    }
}
