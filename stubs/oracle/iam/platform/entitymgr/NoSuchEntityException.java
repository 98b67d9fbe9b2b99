/*
 * Stand-in for the entity manager's NoSuchEntityException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class NoSuchEntityException extends RuntimeException {

    public NoSuchEntityException(String message) {
        super(message);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
