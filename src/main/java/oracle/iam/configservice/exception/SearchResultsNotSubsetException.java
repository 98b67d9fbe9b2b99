package oracle.iam.configservice.exception;

/**
 * The search results table lists an attribute the advanced search form lacks.
 */
public class SearchResultsNotSubsetException extends ConfigManagerException {

    public SearchResultsNotSubsetException(String message) {
        super(message);
    }
}
