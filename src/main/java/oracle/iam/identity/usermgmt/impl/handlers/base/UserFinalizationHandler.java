package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user finalization handlers, the last step of an operation.
 */
public abstract class UserFinalizationHandler implements FinalizationHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public void finalize(long processId, long eventId, Orchestration orchestration) {
	}

	public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
	}

	/**
	 * Releases the attribute values that a directory reserved for the operation. Users kept in the
	 * database reserve none, so there is nothing to release.
	 */
	protected void unreserveAttributeInLDAP() {
	}
}
