/*
 * Stand-in for a document that a metadata-store query found.
 */
package oracle.mds.query;

import oracle.mds.core.MOName;

public class DocumentResult {

    private final String path;

    DocumentResult(String path) {
        this.path = path;
    }

    public MOName getMOName() {
        return new MOName(path);
    }
}
