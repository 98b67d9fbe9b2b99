/*
 * Finalizes a single modify-user event by calling unreserveAttributeInLDAP and then the inherited
 * finalization; bulk finalization and initialize do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserFinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyUserFinalizationHandler extends UserFinalizationHandler {
	@Override
	public void initialize(HashMap<String, String> parameters) {
    }

	public void finalize(long processId, long eventId, Orchestration orchestration) {

		unreserveAttributeInLDAP();
		super.finalize(processId, eventId, orchestration);
	}

	@Override
	public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
		//no implementation needed
	}

}
