/*
 * Supplies an entity previewer for account modification whose two preview overloads, single and
 * bulk, both return null, and whose initialize ignores the parameters it is given.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyAccountPreviewHandler implements EntityPreviewer {
    public Object preview(Orchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public void initialize(HashMap<String, String> parameters) {
    }
}
