/*
 * Stand-in for the legacy engine's cipher failure.
 */
package com.thortech.xl.crypto;

public class tcCryptoException extends Exception {

    public tcCryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
