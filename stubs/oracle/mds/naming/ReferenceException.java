/*
 * Stand-in for the metadata store's error of a path that names no document.
 */
package oracle.mds.naming;

import oracle.mds.exception.MDSException;

public class ReferenceException extends MDSException {

    public ReferenceException(String message) {
        super(message, null);
    }
}
