/*
 * Stand-in for an item of a metadata-store query: an element or attribute by namespace and local
 * name.
 */
package oracle.mds.query;

public class QueryItem {

    final String namespace;
    final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace;
        this.localName = localName;
    }
}
