/*
 * Stand-in for the platform cipher's failure.
 */
package oracle.iam.platform.utils.crypto;

public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
