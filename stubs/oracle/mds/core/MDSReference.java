/*
 * Stand-in for the metadata store's reference to a document across its stores.
 */
package oracle.mds.core;

public class MDSReference {

    private final String path;

    MDSReference(String path) {
        this.path = path;
    }

    public MOReference getMOReference() {
        return new MOReference(path);
    }
}
