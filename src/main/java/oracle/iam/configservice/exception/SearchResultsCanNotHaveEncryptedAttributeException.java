package oracle.iam.configservice.exception;

/**
 * The search results table lists an encrypted attribute.
 */
public class SearchResultsCanNotHaveEncryptedAttributeException extends ConfigManagerException {

    public SearchResultsCanNotHaveEncryptedAttributeException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
