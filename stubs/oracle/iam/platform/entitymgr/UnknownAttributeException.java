/*
 * Stand-in for the entity manager's UnknownAttributeException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class UnknownAttributeException extends RuntimeException {

    public UnknownAttributeException(String message) {
        super(message);
    }

    public UnknownAttributeException(String message, Throwable cause) {
        super(message, cause);
    }
}
