/*
 * Stand-in for the metadata store's refusal of a change it does not support.
 */
package oracle.mds.exception;

public class UnsupportedUpdateException extends Exception {

    public UnsupportedUpdateException(String message) {
        super(message);
    }
}
