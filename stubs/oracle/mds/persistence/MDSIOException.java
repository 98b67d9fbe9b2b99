/*
 * Stand-in for the metadata store's failure to read or write its storage.
 */
package oracle.mds.persistence;

public class MDSIOException extends Exception {

    public MDSIOException(String message) {
        super(message);
    }
}
