/*
 * Stand-in for the legacy engine's data-access error (a statement that failed in the database).
 */
package com.thortech.xl.orb.dataaccess;

public class tcDataAccessException extends Exception {

    public tcDataAccessException(String message) {
        super(message);
    }

    public tcDataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
