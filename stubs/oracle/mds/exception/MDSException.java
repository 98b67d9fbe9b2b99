/*
 * Stand-in for the metadata store's exception root.
 */
package oracle.mds.exception;

public class MDSException extends Exception {

    public MDSException(String message, Throwable cause) {
        super(message, cause);
    }
}
