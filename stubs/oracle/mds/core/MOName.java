/*
 * Stand-in for the name of a metadata-store document that a query found: its folder ("package")
 * and file name. The name serves as its own store reference.
 */
package oracle.mds.core;

public class MOName extends oracle.mds.naming.MOName {

    public MOName(String path) {
        super(path);
    }

    public String getPackageName() {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public String getLocalName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public MOName getMDSReference() {
        return this;
    }

    public MOReference getMOReference() {
        return new MOReference(path);
    }
}
