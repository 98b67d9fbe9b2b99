/*
 * Stand-in for the legacy engine's data-set error (a column or row that is not there).
 */
package com.thortech.xl.dataaccess;

public class tcDataSetException extends Exception {

    public tcDataSetException(String message) {
        super(message);
    }

    public tcDataSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
