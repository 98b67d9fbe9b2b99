package oracle.iam.configservice.exception;

/**
 * An attribute is listed among the attributes derived from it.
 */
public class AttributeCannotDependOnItselfException extends ConfigManagerException {

    public AttributeCannotDependOnItselfException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
