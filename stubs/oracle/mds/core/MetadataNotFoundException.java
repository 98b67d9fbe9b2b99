/*
 * Stand-in for the metadata store's failure to find a document.
 */
package oracle.mds.core;

public class MetadataNotFoundException extends Exception {

    public MetadataNotFoundException(String message) {
        super(message);
    }
}
