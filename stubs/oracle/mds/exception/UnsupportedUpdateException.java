/*
 * Stand-in for the metadata store's error of a document that cannot be changed.
 */
package oracle.mds.exception;

public class UnsupportedUpdateException extends MDSException {

    public UnsupportedUpdateException(String message) {
        super(message, null);
    }
}
