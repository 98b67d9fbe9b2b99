/*
 * Writes the account data changes carried in the ACCOUNT_CHANGE parameter inside an audit
 * transaction, without enabling or disabling anything. execute applies the user account, parent
 * form and child form changes through AccountUpdateUtil, each only when present, logs success, and
 * closes the audit transaction as successful. Any exception instead closes it as failed and ends
 * the event with IAM-4030401.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.audit.engine.AuditEngine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.handlers.provisioning.util.AccountUpdateUtil;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Applies the account data changes carried by the orchestration.
 */
public class ModifyAccountActionHandler implements ActionHandler {
	/**
	 * Event name given to the EventFailedException raised from the catch block.
	 */
	private static final String EVENT_NAME = "ModifyAccountActionHandler";

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	/**
	 * This method will update the corresponding Form data.
	 * @param processId Process instance for which the event was raised
	 * @param eventId Current event ID
	 * @param orchestration Orchestration instance
	 * @return {@link ContextAware} Optional context data that can be passed
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		String METHOD_NAME = "execute";
		HandlerLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: " + eventId);

		// Never reassigned, so execute returns null.
		ContextAware result = null;
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> orchestrationParams = orchestration.getParameters();

		// Read before the try so the catch block can still take the account key from it.
		AccountChange accountChange = (AccountChange) orchestrationParams.get("ACCOUNT_CHANGE");

		boolean successfullyAudited = false;
		// Held outside the try so the finally block can reach it.
		AuditEngine auditEngine = AuditEngine.getAuditEngine(AccessPolicyUtil.getDatabase());
		try {
			auditEngine.startTransaction(operation,
					"oracle.iam.accesspolicy.impl.handlers.provisioning.ModifyAccountActionHandler",
					AccessPolicyUtil.getDatabase());
			// Created even when there is no change to apply; it is used only inside the null check
			// below.
			AccountUpdateUtil accountUpdateUtil = new AccountUpdateUtil();
			// When the change is null nothing is written, and the event still completes and is
			// audited as successful.
			if (accountChange != null) {
				HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
						+ " eventId: " + eventId + " operation: " + operation
						+ " entityType: " + orchestration.getTarget().getType() + " entityID-OIU_KEY:" + orchestration.getTarget().getEntityId()
						+ " accountChange: " + accountChange.toString());
				// Update the user account
				if (accountChange.hasUserAccount()) {
					accountUpdateUtil.updateUserAccount(accountChange);
				}

				// Update the parent form data
				if (accountChange.hasParentData()) {
					accountUpdateUtil.updateParentDataChange(accountChange);
				}

				// Update the child form data
				if (accountChange.hasChildDataChanges()) {
					accountUpdateUtil.updateChildDataChanges(accountChange);
				}

			}

			HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					" processId: " + processId + " eventId: " + eventId + " operation: " + operation
							+ " entityType: " + orchestration.getTarget().getType() + " entityId-OIU_KEY: "
							+ orchestration.getTarget().getEntityId() + " Successfully completed! ");
			// Last statement of the try block, so the audit is marked successful only after every
			// update returned normally.
			successfullyAudited = true;

		} catch (Exception e) {
			// There is no separate EventFailedException catch, and that type is unchecked, so any
			// exception, including one thrown by an update, is rewrapped as IAM-4030401. The key
			// comes from the change, or is null when there is no change.
			Object userAccountKey = accountChange != null ? accountChange.getUserAccountKey() : null;
			HandlerLogger.LOGGER.log(Level.SEVERE, "IAM-4030401", new Object[] { userAccountKey });
			String errMessage = LRB.DEFAULT.getString("IAM-4030401", new Object[] { userAccountKey });
			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation
					+ " entityType: " + orchestration.getTarget().getType() + " entityId-OIU_KEY: "
					+ orchestration.getTarget().getEntityId() + " Got Error: " + errMessage);
			throw new EventFailedException(processId, "IAM-4030401", errMessage, "", EVENT_NAME, e);
		} finally {
			// Runs on every exit and passes false whenever the try block threw.
			auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());
		}
		HandlerLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " and eventId: " + eventId);
		return result;
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

}
