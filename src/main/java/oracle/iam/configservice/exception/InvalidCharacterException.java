package oracle.iam.configservice.exception;

/**
 * The attribute's name holds a character the store refuses.
 */
public class InvalidCharacterException extends ConfigManagerException {

    public InvalidCharacterException(String message) {
        super(message);
    }
}
