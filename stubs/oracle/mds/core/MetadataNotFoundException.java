/*
 * Stand-in for the metadata store's error of a document that is not there.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MetadataNotFoundException extends MDSException {

    public MetadataNotFoundException(String message) {
        super(message, null);
    }

    /** Writes the message to the standard error stream. */
    public void printErrorMessage() {
        System.err.println(getMessage());
    }
}
