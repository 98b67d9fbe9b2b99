/*
 * Stand-in for the entity manager's NoSuchRepositoryException: the entity's store is not known. Unchecked, like its siblings here.
 */
package oracle.iam.platform.entitymgr;

public class NoSuchRepositoryException extends RuntimeException {

    public NoSuchRepositoryException(String message) {
        super(message);
    }
}
