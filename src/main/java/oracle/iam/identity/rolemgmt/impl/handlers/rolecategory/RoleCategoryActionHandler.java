/*
 * Applies a role category create, modify or delete to the entity store when the orchestration
 * kernel runs this action handler. The single-event execute reads the target's type, ID and
 * operation. It sends CREATE and MODIFY, with the orchestration's parameters, to EntityManager and
 * sends DELETE by ID. It returns the affected category ID as a ContextAwareString. Any exception
 * raised along the way is logged and rethrown as an event failure under one error code.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolecategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleCategoryActionHandler implements ActionHandler {

	/**
	 * Acts as the gate for execute. The HashSet lookup is case-sensitive, so only the exact
	 * upper-case names pass, and a null operation also fails the contains check.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();

	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {

		String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		ContextAware retObj = null;

		try {

			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			String entityId = target.getEntityId();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"entity type = " + entityType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"operation = " + operation);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"entityId = " + entityId);

			// Unsupported operations end the event with a FAILURE string instead of throwing.
			if (!operationsSupported.contains(operation)) {
				return new ContextAwareString("FAILURE");

			}

			if (operation.equalsIgnoreCase("CREATE")
					|| operation
							.equalsIgnoreCase("MODIFY")) {
				HashMap<String, Object> params = RoleManagerUtils
						.getParameters(orchestration);

				RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
						"params = " + params);

				EntityManager entityMgr = Platform
						.getService(EntityManager.class);

				Entity entity = null;

				if (operation
						.equalsIgnoreCase("CREATE")) {
					entity = entityMgr.createEntity(entityType, params);
					// Writes the generated ID back into the target, so anything that reads the
					// orchestration after this handler sees the new category's key.
					target.setEntityId(entity.getID());
				} else if (operation
						.equalsIgnoreCase("MODIFY")) {
					entity = entityMgr.modifyEntity(entityType, entityId,
							params);
				}

				retObj = new ContextAwareString(entity.getID());

				RoleManagerUtils.loggerEnd(this.getClass().getName(),
						METHOD_NAME, retObj.getObjectValue());
				return retObj;
			} else if (operation
					.equalsIgnoreCase("DELETE")) {
				EntityManager entityMgr = Platform
						.getService(EntityManager.class);
				// The result for DELETE is the target's own ID, set just below. This path falls
				// through to the shared end log instead of returning inside the try.
				entityMgr.deleteEntity(entityType, entityId, true);

				retObj = new ContextAwareString(entityId);
			}
		} catch (Exception e) {

			// Every failure, whether in creation, modification, deletion or parameter reading, is
			// reported under this one code, with the cause wrapped in the event-failed exception.
			String errCode = "IAM-3056101";
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, errCode);

			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					errCode);

		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				retObj);
		return retObj;

	}

	@SuppressWarnings("unchecked")
	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestrations get null back; only single events are handled.
		return null;

	}
}
