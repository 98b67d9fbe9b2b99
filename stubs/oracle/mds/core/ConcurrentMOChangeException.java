/*
 * Stand-in for the metadata store's failure to save a document that another session changed meanwhile.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class ConcurrentMOChangeException extends MDSException {

    public ConcurrentMOChangeException(String message) {
        super(message, null);
    }
}
