/*
 * Stand-in for the platform's context-aware value: a value that an orchestration or the context
 * carries, unwrapped with getObjectValue.
 */
package oracle.iam.platform.context;

import java.io.Serializable;

public interface ContextAware extends Serializable {

    Object getObjectValue();
}
