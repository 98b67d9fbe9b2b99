/*
 * Stand-in for the business rules SDK's warning about a dictionary (a rule set that can never match).
 */
package oracle.rules.sdk2.exception;

public class SDKWarning {

    private final String message;

    public SDKWarning(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
