package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.AccessUtils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.VetoHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user veto handlers: vetoes an operation that the signed-in user may not run on
 * users.
 */
public abstract class UserVetoHandler implements VetoHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public void execute(long processId, long eventId, Orchestration orchestration) {
		// The creation that a self-registration makes runs with nobody signed in.
		if ("CREATE".equals(orchestration.getOperation()) && "Self".equals(ContextManager.getValue("createuserinitiator"))) {
			return;
		}
		String loggedUser = ContextManager.getOIMUser();
		if (!AccessUtils.checkOperationAccess(loggedUser, "USER", orchestration.getOperation())) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050014",
				new Object[] { loggedUser, orchestration.getOperation() });
		}
	}

	public void execute(long processId, long eventId, BulkOrchestration orchestration) {
	}
}
