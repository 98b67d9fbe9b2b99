/*
 * Wraps a JobParameter as an event value; JobDetailsActionHandler unwraps each attributes entry
 * with getObjectValue and casts it back.
 */
package oracle.iam.scheduler.impl;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.scheduler.vo.JobParameter;

/**
 * A job parameter that a scheduler event carries.
 */
public class ContextAwareJobParameter implements ContextAware {

    private final JobParameter value;

    public ContextAwareJobParameter(JobParameter value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }
}
