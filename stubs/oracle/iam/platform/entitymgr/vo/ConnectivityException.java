/*
 * Stand-in for the entity manager's ConnectivityException: a repository's connection failed.
 */
package oracle.iam.platform.entitymgr.vo;

public class ConnectivityException extends Exception {

    public ConnectivityException(String message, Throwable cause) {
        super(message, cause);
    }
}
