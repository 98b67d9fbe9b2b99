package oracle.iam.configservice.exception;

/**
 * The simple search form lists an attribute the advanced search form lacks.
 */
public class SimpleSearchNotSubsetException extends ConfigManagerException {

    public SimpleSearchNotSubsetException(String errorCode, Object[] errorData) {
        super(errorCode, errorData);
    }
}
