/*
 * Stand-in for the platform's context-aware number value.
 */
package oracle.iam.platform.context;

public class ContextAwareNumber implements ContextAware {

    private final Number value;

    public ContextAwareNumber(Number value) {
        this.value = value;
    }

    /** The number that the text gives. */
    public ContextAwareNumber(String value) {
        this(new java.math.BigDecimal(value));
    }

    public Object getObjectValue() {
        return value;
    }
}
