/*
 * Stand-in for the metadata store's refusal of a document that is not valid.
 */
package oracle.mds.core;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
