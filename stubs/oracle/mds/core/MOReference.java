/*
 * Stand-in for a reference to a metadata-store document: its path.
 */
package oracle.mds.core;

public class MOReference {

    final String path;

    MOReference(String path) {
        this.path = path;
    }

    public MOName getMOName() {
        return new MOName(path);
    }
}
