/*
 * Stand-in for the kernel's preview handler: shows what an operation would make of an entity.
 */
package oracle.iam.platform.kernel.spi;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface EntityPreviewer extends EventHandler {

    Object preview(Orchestration orchestration) throws PreviewFailedException;

    Object preview(BulkOrchestration orchestration) throws PreviewFailedException;

    /** A previewer of orchestrations only has no preview of an entity. */
    default MutableEntity preview(String entityType, String operation, Object entity,
                          HashMap<String, Serializable> params) throws PreviewFailedException {
        throw new PreviewFailedException(getClass().getName() + " previews orchestrations only");
    }

    default MutableEntity preview(String entityType, String operation, Entity entity,
                          HashMap<String, Serializable> params) throws PreviewFailedException {
        throw new PreviewFailedException(getClass().getName() + " previews orchestrations only");
    }
}
