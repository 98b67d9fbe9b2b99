/*
 * Stand-in for the metadata store's name of a document, from which its reference is made.
 */
package oracle.mds.core;

public class MOName {

    private final String path;

    public MOName(String path) {
        this.path = path;
    }

    public MDSReference getMDSReference() {
        return new MDSReference(path);
    }
}
