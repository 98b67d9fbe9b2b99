/*
 * Stand-in for the legacy engine's client-side data-access error.
 */
package com.thortech.xl.dataaccess;

public class tcClientDataAccessException extends Exception {

    public tcClientDataAccessException(String message) {
        super(message);
    }

    public tcClientDataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
