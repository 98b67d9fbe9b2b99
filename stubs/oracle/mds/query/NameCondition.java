/*
 * Stand-in for the metadata store's query condition on a document's folder and name.
 */
package oracle.mds.query;

public class NameCondition {

    private final String path;

    NameCondition(String folder, String name) {
        this.path = (folder.endsWith("/") ? folder : folder + "/") + name;
    }

    String getPath() {
        return path;
    }
}
