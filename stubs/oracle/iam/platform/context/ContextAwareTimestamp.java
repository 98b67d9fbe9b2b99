/*
 * Stand-in for the platform's context-aware timestamp value.
 */
package oracle.iam.platform.context;

public class ContextAwareTimestamp implements ContextAware {

    private final java.sql.Timestamp value;

    public ContextAwareTimestamp(java.sql.Timestamp value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }
}
