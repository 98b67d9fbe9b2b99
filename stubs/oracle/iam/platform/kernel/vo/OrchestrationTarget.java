/*
 * Stand-in for the kernel's orchestration target: the entity type and the key or keys an
 * orchestration works on, and what it is before the operation.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public interface OrchestrationTarget extends Serializable {

    String getType();

    String getEntityId();

    void setEntityId(String entityId);

    String[] getAllEntityId();

    void setAllEntityId(String[] entityIds);

    /** What the target is before the operation: the entity, or the document; null for none yet. */
    Object getExisting();
}
