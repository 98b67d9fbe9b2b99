/*
 * Stand-in for the metadata store's refusal to change a read-only store.
 */
package oracle.mds.exception;

public class ReadOnlyStoreException extends MDSException {

    public ReadOnlyStoreException(String message) {
        super(message, null);
    }
}
