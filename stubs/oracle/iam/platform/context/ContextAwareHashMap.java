/*
 * Stand-in for the platform's context-aware map value: a map that an orchestration carries.
 */
package oracle.iam.platform.context;

import java.util.HashMap;

public class ContextAwareHashMap extends HashMap<Object, Object> implements ContextAware {

    public ContextAwareHashMap(HashMap<?, ?> map) {
        super(map);
    }

    public Object getObjectValue() {
        return this;
    }
}
