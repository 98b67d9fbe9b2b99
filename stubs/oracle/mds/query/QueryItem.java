/*
 * Stand-in for the metadata store's name of an element or attribute in a query: namespace and
 * local name.
 */
package oracle.mds.query;

public class QueryItem {

    final String namespace;
    final String name;

    public QueryItem(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }
}
