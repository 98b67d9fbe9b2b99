/*
 * Stand-in for the platform's context-aware date value.
 */
package oracle.iam.platform.context;

public class ContextAwareDate implements ContextAware {

    private final java.util.Date value;

    public ContextAwareDate(java.util.Date value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }
}
