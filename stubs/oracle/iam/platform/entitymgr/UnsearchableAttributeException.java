/*
 * Stand-in for the entity manager's UnsearchableAttributeException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class UnsearchableAttributeException extends RuntimeException {

    public UnsearchableAttributeException(String message) {
        super(message);
    }

    public UnsearchableAttributeException(String message, Throwable cause) {
        super(message, cause);
    }
}
