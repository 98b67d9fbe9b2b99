/*
 * Stand-in for the entity manager's InvalidDataFormatException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class InvalidDataFormatException extends RuntimeException {

    public InvalidDataFormatException(String message) {
        super(message);
    }

    public InvalidDataFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
