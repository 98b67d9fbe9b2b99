package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Base of the user action handlers. The single-user execute unwraps the orchestration's
 * parameters and hands the target to the five-argument execute, which a handler overrides with
 * its work on the user; its result becomes the action result, and the user as the work left it is
 * kept under NEW_USER_STATE where the handler has not kept it.
 */
public abstract class UserActionHandler implements ActionHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (java.util.Map.Entry<String, Serializable> entry : orchestration.getParameters().entrySet()) {
			Object value = entry.getValue();
			params.put(entry.getKey(), value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
		}
		try {
			String result = execute(target.getEntityId(), orchestration.getOperation(), target.getType(), params, orchestration);
			// the later stages see the user as the work left it (a deleted user is kept, marked Deleted)
			if (target.getEntityId() != null && !orchestration.getInterEventData().containsKey("NEW_USER_STATE")) {
				oracle.iam.identity.usermgmt.utils.UserManagerUtils.addLatestIdentityToInterEventData(orchestration, target.getEntityId());
			}
			return result == null ? null : new ContextAwareString(result);
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e);
		}
	}

	/**
	 * The work on one user; this base does none and answers the user's key.
	 */
	protected String execute(String entityId, String operation, String entityType,
			HashMap<String, Object> params, Orchestration orchestration) throws Exception {
		return entityId;
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return new BulkResult();
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
