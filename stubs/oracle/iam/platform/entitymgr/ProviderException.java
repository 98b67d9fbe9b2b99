/*
 * Stand-in for the entity manager's ProviderException. Unchecked here, so that the callers' catch lists
 * compile whatever the entity-manager call in their try block.
 */
package oracle.iam.platform.entitymgr;

public class ProviderException extends RuntimeException {

    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The provider's error, as given. */
    public String getError() {
        return getMessage();
    }
}
