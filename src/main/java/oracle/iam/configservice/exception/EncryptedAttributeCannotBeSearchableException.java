package oracle.iam.configservice.exception;

/**
 * An encrypted attribute cannot be searchable.
 */
public class EncryptedAttributeCannotBeSearchableException extends ConfigManagerException {

    public EncryptedAttributeCannotBeSearchableException(String message) {
        super(message);
    }
}
