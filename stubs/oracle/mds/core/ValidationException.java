/*
 * Stand-in for the metadata store's refusal of a document that is not valid.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class ValidationException extends MDSException {

    public ValidationException(String message) {
        super(message, null);
    }
}
