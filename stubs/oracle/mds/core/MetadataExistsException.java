/*
 * Stand-in for the metadata store's refusal to create a document that exists.
 */
package oracle.mds.core;

public class MetadataExistsException extends Exception {

    public MetadataExistsException(String message) {
        super(message);
    }
}
