package oracle.iam.configservice.exception;

/**
 * The simple search form lists no attribute.
 */
public class EmptySimpleSearchAttributesException extends ConfigManagerException {

    public EmptySimpleSearchAttributesException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
