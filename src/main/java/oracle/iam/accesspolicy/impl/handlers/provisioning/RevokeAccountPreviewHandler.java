/*
 * An EntityPreviewer for account revocation in which every method is a no-op, so neither
 * orchestration form yields a preview.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Previewer for the revoke account operation; produces no preview data.
 */
public class RevokeAccountPreviewHandler implements EntityPreviewer {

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

	/**
	 * Configuration parameters are ignored, so nothing needs initializing first.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
}
