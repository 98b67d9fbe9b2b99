/*
 * Stand-in for the platform's context-aware string value.
 */
package oracle.iam.platform.context;

public class ContextAwareString implements ContextAware {

    private final String value;

    public ContextAwareString(String value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
