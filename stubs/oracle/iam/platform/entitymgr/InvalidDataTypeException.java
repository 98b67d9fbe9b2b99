/*
 * Stand-in for the entity manager's InvalidDataTypeException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class InvalidDataTypeException extends RuntimeException {

    public InvalidDataTypeException(String message) {
        super(message);
    }

    public InvalidDataTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
