package oracle.iam.configservice.exception;

/**
 * The advanced search form lists no attribute.
 */
public class EmptyAdvancedSearchAttributesException extends ConfigManagerException {

    public EmptyAdvancedSearchAttributesException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
