/*
 * Stand-in for the metadata store's failure to resolve a document's name.
 */
package oracle.mds.naming;

public class ReferenceException extends Exception {

    public ReferenceException(String message) {
        super(message);
    }
}
