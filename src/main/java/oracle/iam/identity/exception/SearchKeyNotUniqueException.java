package oracle.iam.identity.exception;


/**
 * More than one organization matches a key that must name one.
 */
public class SearchKeyNotUniqueException extends OrganizationManagerException {

    public SearchKeyNotUniqueException(String message) {
        super(message);
    }
}
