/*
 * Preview handler for role grant events. Its single and bulk preview methods both return null, and
 * initialize ignores its configuration.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleGrantPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		return null;
	}

	@Override
	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> config) {
	}

}
