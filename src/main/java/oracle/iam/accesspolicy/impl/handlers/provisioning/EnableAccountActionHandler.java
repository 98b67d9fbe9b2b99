/*
 * Enables one account, named by the OIU_KEY parameter, within an audit transaction. execute
 * applies any ACCOUNT_CHANGE in the orchestration through AccountUpdateUtil and fetches the
 * account's row version with the GET_USER_ACCOUNT_INFO query. It then calls enableObjectInstance
 * on a tcOIU data object built from key and row version. If enabling fails and the data object
 * reports errors, the event fails with IAM-4030311; if it fails with only rejections, a warning is
 * logged and the event completes. The audit transaction is closed on every exit, as successful
 * only when the try block ran to its end.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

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
 * Handles enabling of an application instance account (user account identified by OIU_KEY).
 */
public class EnableAccountActionHandler implements ActionHandler {

	/**
	 * Event name used only when wrapping unexpected exceptions in EventFailedException.
	 */
	private static final String EVENT_NAME = "EnableAccountActionHandler";

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	/**
	 * Applies any pending account data changes and then enables the user
	 * account.
	 * 
	 * @param processId
	 *            Process instance for which the event was raised
	 * @param eventId
	 *            Current event ID
	 * @param orchestration
	 *            Orchestration instance
	 * @return ContextAware Optional context data that can be passed
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		String METHOD_NAME = "execute";
		HandlerLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId);

		String userAccountKey = null;
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> orchestrationParams = orchestration.getParameters();
		// Left empty on success; filled only when enabling fails.
		String strAddlMessage = "";
		StringBuffer dobErrorMsg = new StringBuffer();
		Object[] params = null;

		// Becomes true only at the end of the try block; any exception leaves it false for the
		// finally block.
		boolean successfullyAudited = false;

		AuditEngine auditEngine = AuditEngine.getAuditEngine(AccessPolicyUtil.getDatabase());

		try {
			// The audit engine will be used to audit the operation
			auditEngine.startTransaction(operation,
					"oracle.iam.accesspolicy.impl.handlers.provisioning.EnableAccountActionHandler",
					AccessPolicyUtil.getDatabase());

			// May be absent, in which case no form data is written and only the enable is
			// attempted.
			AccountChange accountChange = (AccountChange) orchestrationParams.get("ACCOUNT_CHANGE");

			if (accountChange != null) {
				HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
						+ " eventId: " + eventId + " operation: " + operation
						+ " entityType: " + orchestration.getTarget().getType() + " entityID-OIU_KEY:" + orchestration.getTarget().getEntityId()
						+ " accountChange: " + accountChange.toString());
				// User account, parent form and child form updates run in that order, each guarded
				// by the change's own flag. All of them complete before the row version is
				// queried.
				AccountUpdateUtil accountUpdateUtil = new AccountUpdateUtil();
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

			// The key is assigned only here, so a failure in the updates above is logged and
			// reported with a null key.
			userAccountKey = (String) orchestrationParams.get("OIU_KEY");
			// Create tcOIU object and call enableObjectInstance() method
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(),
					AccessPolicyUtil.getQuery("GET_USER_ACCOUNT_INFO"));
			pstmt.setString(1, userAccountKey);
			pstmt.execute();
			tcDataSet userAccountInfoDS = pstmt.getDataSet();
			// Read after the updates, so tcOIU is given the row version as it stands once they
			// have run.
			byte[] userAccountRowVersion = userAccountInfoDS.getByteArray("OIU_ROWVER");
			tcOIU userAccountDO = new tcOIU(XLDatabase.getInstance(), userAccountKey, userAccountRowVersion);

			// A false result carries no exception; the cause has to be read from the data object's
			// error and rejection lists.
			boolean blnEnableSucess = userAccountDO.enableObjectInstance();

			if (!blnEnableSucess) {
				tcError[] objError = userAccountDO.getErrors();
				tcError[] objRejections = userAccountDO.getRejections();

				// Errors win over rejections, and only the first element of either is used. If the
				// first error has code E, severity S and description D, the message reads "E: S:
				// D"; two empty lists leave it empty.
				if (objError.length > 0) {
					dobErrorMsg = dobErrorMsg.append(objError[0].isCode + ": ").append(objError[0].isSeverity + ": ")
							.append(objError[0].isDescription);
				} else if (objRejections.length > 0) {
					dobErrorMsg = dobErrorMsg.append(objRejections[0].isCode + ": ")
							.append(objRejections[0].isSeverity + ": ").append(objRejections[0].isDescription);
				}
				strAddlMessage = dobErrorMsg.toString();

				params = new Object[] { this.getClass().getName(), userAccountKey, strAddlMessage };

				// Only errors fail the event, as IAM-4030311 built by AccessPolicyUtil with the
				// class name, key and message as arguments. Rejections alone produce a warning,
				// and execution continues to the success log.
				if (userAccountDO.hasError()) {
					HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId
							+ " eventId: " + eventId + " operation: " + operation
							+ " entityType: " + orchestration.getTarget().getType() + " userAccountKey:"
							+ userAccountKey + " *** FAILED TO ENABLE *** with error: " + strAddlMessage);
					throw AccessPolicyUtil.createEventFailedException("IAM-4030311", strAddlMessage,
							this.getClass().getName(), null, params);
				} else {
					HandlerLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, " processId: " + processId
							+ " eventId: " + eventId + " operation: " + operation
							+ " entityType: " + orchestration.getTarget().getType() + " userAccountKey:"
							+ userAccountKey + " *** Enable process pask failed *** with error: " + strAddlMessage);
				}
			}

			HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					" processId: " + processId + " eventId: " + eventId + " operation: " + operation
							+ " entityType: " + orchestration.getTarget().getType() + " entityId-OIU_KEY: "
							+ orchestration.getTarget().getEntityId() + " Successfully completed! ");

			successfullyAudited = true;
		} catch (EventFailedException e) {
			// Passes the IAM-4030311 failure through as it is, instead of letting the next catch
			// rewrap it.
			throw e;
		} catch (Exception e) {
			// Every other exception, whether from the query, the data object or the form updates,
			// is logged and then rethrown as IAM-4030401, keeping the original as cause.
			HandlerLogger.LOGGER.log(Level.SEVERE, "IAM-4030401", new Object[] { userAccountKey });
			String errMessage = LRB.DEFAULT.getString("IAM-4030401", new Object[] { userAccountKey });
			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation
					+ " entityType: " + orchestration.getTarget().getType() + " entityId-OIU_KEY: "
					+ orchestration.getTarget().getEntityId() + " Got Error: " + errMessage);
			throw new EventFailedException(processId, "IAM-4030401", errMessage, "", EVENT_NAME, e);
		} finally {
			// Finish the audit transaction
			auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());
		}
		HandlerLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: " + eventId + " userAccountKey: " + userAccountKey);

		// Returns no context data.
		return null;
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}
}
