/*
 * Stand-in for the metadata store's failure to read or write its storage.
 */
package oracle.mds.persistence;

import oracle.mds.exception.MDSException;

public class MDSIOException extends MDSException {

    public MDSIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
