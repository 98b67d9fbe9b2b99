/*
 * Stand-in for the name of a metadata-store document: its path.
 */
package oracle.mds.naming;

public class MOName {

    protected final String path;

    public MOName(String path) {
        this.path = path;
    }

    public String getAbsoluteName() {
        return path;
    }
}
