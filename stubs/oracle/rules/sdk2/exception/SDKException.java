/*
 * Stand-in for the business rules SDK's error.
 */
package oracle.rules.sdk2.exception;

public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }
}
