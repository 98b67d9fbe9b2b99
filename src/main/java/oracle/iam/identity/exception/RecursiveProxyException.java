package oracle.iam.identity.exception;

/**
 * A proxy that would make a user, through other proxies, their own proxy.
 */
public class RecursiveProxyException extends UserManagerException {

    public RecursiveProxyException(String message) {
        super(message);
    }
}
