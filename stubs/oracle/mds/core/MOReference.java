/*
 * Stand-in for the metadata store's reference to a document: its path.
 */
package oracle.mds.core;

public class MOReference {

    private final String path;

    public MOReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
