package oracle.iam.configservice.exception;

/**
 * The search results table lists no attribute.
 */
public class EmptySearchResultsException extends ConfigManagerException {

    public EmptySearchResultsException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
