/*
 * Stand-in for the metadata store's failure to save a document that another session changed meanwhile.
 */
package oracle.mds.core;

public class ConcurrentMOChangeException extends Exception {

    public ConcurrentMOChangeException(String message) {
        super(message);
    }
}
