/*
 * Wraps a Trigger as an event value; JobDetailsActionHandler reads the trigger parameter through
 * getObjectValue and casts it back.
 */
package oracle.iam.scheduler.impl;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.scheduler.vo.Trigger;

/**
 * A Trigger that a scheduler event carries.
 */
public class ContextAwareTrigger implements ContextAware {

    private final Trigger value;

    public ContextAwareTrigger(Trigger value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }
}
