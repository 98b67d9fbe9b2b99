/*
 * Stand-in for the platform's failure of a locale operation.
 */
package oracle.iam.platform.utils;

public class LocaleOperationException extends SuperException {

    public LocaleOperationException(String message) {
        super(message);
    }
}
