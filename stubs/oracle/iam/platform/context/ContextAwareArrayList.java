/*
 * Stand-in for the platform's context-aware list: a list of values that an orchestration carries.
 */
package oracle.iam.platform.context;

import java.util.ArrayList;
import java.util.Collection;

public class ContextAwareArrayList extends ArrayList<Object> implements ContextAware {

    public ContextAwareArrayList(Collection<?> values) {
        super(values);
    }

    public Object getObjectValue() {
        return new ArrayList<Object>(this);
    }
}
