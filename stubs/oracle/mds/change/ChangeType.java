/*
 * Stand-in for the metadata store's kinds of change of a document.
 */
package oracle.mds.change;

public enum ChangeType {
    CREATE, UPDATE, DELETE
}
