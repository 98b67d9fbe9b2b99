/*
 * Stand-in for a document that a metadata-store query found.
 */
package oracle.mds.query;

public class DocumentResult {

    DocumentResult() {
    }
}
