/*
 * Handles failure of a modify-user request without recovery: the single path answers with a NULL
 * response, the bulk path returns null, cancel refuses, and initialize does nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserRequestFailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyUserRequestFailedHandler extends UserRequestFailedHandler {

	@Override
	public boolean cancel(long processId, long eventId) {
		return false;
	}

	@Override
	public FailedEventResult execute(long processId, long eventId, Orchestration orchestration){

		// The same NULL response is returned for every failed single event, whatever the cause.
		FailedEventResult result = new FailedEventResult(FailedEventResult.Response.NULL);
		return result;

	}

	@Override
	public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}
}
