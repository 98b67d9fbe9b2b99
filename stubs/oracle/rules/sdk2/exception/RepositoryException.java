/*
 * Stand-in for the business rules SDK's error of a rule repository.
 */
package oracle.rules.sdk2.exception;

public class RepositoryException extends SDKException {

    public RepositoryException(String message) {
        super(message);
    }
}
