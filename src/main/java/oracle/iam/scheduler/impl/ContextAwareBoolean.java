package oracle.iam.scheduler.impl;

import oracle.iam.platform.context.ContextAware;

/**
 * A flag that a scheduler event carries.
 */
public class ContextAwareBoolean implements ContextAware {

    private final Boolean value;

    public ContextAwareBoolean(Boolean value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }
}
