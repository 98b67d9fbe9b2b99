/*
 * Stand-in for the metadata store's refusal to create a document that exists.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MetadataExistsException extends MDSException {

    public MetadataExistsException(String message) {
        super(message, null);
    }
}
