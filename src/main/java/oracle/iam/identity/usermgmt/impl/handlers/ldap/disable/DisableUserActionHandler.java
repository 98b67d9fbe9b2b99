/*
 * Disables users through the entity manager's StatusChangeable capability, and re-enables a single
 * user on compensation. The single-user execute first runs the parent handler's execute. It then
 * disables the user synchronously, passing the updated-by value as a control when present. It
 * records the latest identity in inter-event data before checking the provider result. The bulk
 * execute disables each target id in turn and gathers successes and provider failures into an
 * entity-manager bulk result. That result is converted into the kernel BulkResult with failed
 * records, and failures are logged and rethrown as event-failure exceptions carrying a message
 * code.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.disable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class DisableUserActionHandler extends UserActionHandler {

	@Override
	public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {

		DisableLog.LOGGER.entering(this.getClass().getName(), "Inside Disable User Action", new Object[] {
				processId, eventId, orchestration });

		final String METHOD_NAME = "execute";
		ContextAware retObj = null;
		final OrchestrationTarget target = orchestration.getTarget();
		final String operation = orchestration.getOperation();
		target.getType();
		final String entityId = target.getEntityId();

		// Rejects any operation other than DISABLE before the entity manager is looked up, so only
		// DISABLE reaches the try block.
		if (!"DISABLE".equals(operation)) {
			throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050043", operation);
		}

		try {
			Identity id = null;
			final EntityManager entityMgr = Platform.getService(EntityManager.class);

			if (operation.equals("DISABLE")) {

				// The parent UserActionHandler's execute runs before the disable, and its return
				// value is ignored.
				super.execute(processId, eventId, orchestration);
				// The controls map stays empty unless the orchestration supplied USER_UPDATEBY,
				// whose value is then passed under the key orclupdateby.
				final HashMap<String, Object> controls = new HashMap<String, Object>();
				if (orchestration.getParameters().get(UserManagerConstants.AttributeName.USER_UPDATEBY.getId()) != null) {
					controls.put("orclupdateby", orchestration.getParameters().get(UserManagerConstants.AttributeName.USER_UPDATEBY.getId()));
				}

				// The capability is fixed to the User entity here, whereas the bulk path looks it
				// up by the target's type.
				final StatusChangeable statusChange = (StatusChangeable) entityMgr
						.getEntityCapability("User", StatusChangeable.class);
				final DataProviderStatusChangeResult result = statusChange.disable(entityId,
						DataProvider.OperationMode.SYNCHRONUS, controls);
				// The latest identity is stored in inter-event data before the failure check, so
				// it is recorded even when the provider then reports FAILURE.
				id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				// A null result counts as success; only an explicit FAILURE status raises an error
				// built from the provider's error text.
				if ((result != null) && result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
					throw new EventFailedException(result.getError());
				}
				// With no identity returned, retObj stays null and the method returns null.
				if (id != null) {
					retObj = new ContextAwareString(id.getEntityId());
				}
			} else {
				throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050043", operation);
			}
			DisableLog.LOGGER.exiting(this.getClass().getName(), "Inside Disable User Action");

			return retObj;
		} catch (final EventFailedException e) {
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050041", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050041");
		} catch (final Exception e) {
			// Provider errors get code IAM-3050109 with the user key attribute and the entity id;
			// a USER_NOT_FOUND message is also logged as a warning but is still thrown.
			if (e instanceof ProviderException)
			{
				if(e.getMessage() != null && ((ProviderException) e).getMessage().equals("USER_NOT_FOUND"))
				{
					DisableLog.LOGGER.log(Level.WARNING, "IAM-3050087", e);
				}			
				throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050109", UserManagerConstants.AttributeName.USER_KEY.getId(), entityId);	
			}
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050041", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050041");
		}
	}

	/**
	 * Undoes a disable by enabling the same entity id synchronously with no controls; unlike
	 * execute, it neither checks the operation nor calls the parent handler.
	 */
	public void compensate(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {

		final String METHOD_NAME = "compensate";
		final OrchestrationTarget target = orchestration.getTarget();
		final String entityId = target.getEntityId();

		try {
			EntityManager entityMgr;
			entityMgr = Platform.getService(EntityManager.class);
			final StatusChangeable statusChange = (StatusChangeable) entityMgr
					.getEntityCapability("User", StatusChangeable.class);
			final DataProviderStatusChangeResult result = statusChange.enable(entityId, DataProvider.OperationMode.SYNCHRONUS, null);

			// As in execute, the identity is refreshed in inter-event data before the FAILURE
			// check.
			UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			if ((result != null) && result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
				throw new EventFailedException(result.getError());
			}

			return;
		} catch (final EventFailedException e) {
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050041");
		} catch (final Exception e) {
			// Error handling mirrors execute, so a missing user also surfaces as code IAM-3050109
			// with the entity id.
			if (e instanceof ProviderException)
			{
				if(e.getMessage() != null && ((ProviderException) e).getMessage().equals("USER_NOT_FOUND"))
				{
					DisableLog.LOGGER.log(Level.WARNING, "IAM-3050087", e);
				}			
				throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050109", UserManagerConstants.AttributeName.USER_KEY.getId(), entityId);	
			}
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050041");
		}
	}

	/**
	 * Handles a bulk orchestration; for an operation other than DISABLE the result stays null and
	 * the method returns null without an error.
	 */
	public BulkResult execute(final long processId, final long eventId, final BulkOrchestration orchestration) {

		DisableLog.LOGGER.entering(this.getClass().getName(), "Inside Bulk Disable User Action", new Object[] {
				processId, eventId, orchestration });

		try {
			final OrchestrationTarget target = orchestration.getTarget();
			final String operation = orchestration.getOperation();
			final String entityType = target.getType();
			final String[] entityIds = target.getAllEntityId();
			BulkResult retObj = null;
			final ArrayList<String> ids = new ArrayList<String>();
			final ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
			oracle.iam.platform.entitymgr.vo.BulkResult result = null;
			final EntityManager entityMgr = Platform.getService(EntityManager.class);

			if (operation.equals("DISABLE")) {
				result = new oracle.iam.platform.entitymgr.vo.BulkResult();
				// The capability is looked up by the orchestration's target type rather than fixed
				// to User.
				final StatusChangeable statusChange = (StatusChangeable) entityMgr
						.getEntityCapability(entityType, StatusChangeable.class);
				DataProviderStatusChangeResult dpResult;

				// Ids are disabled one at a time in array order; a status other than FAILURE or
				// SUCCESS aborts the loop with an EventFailedException, and no BulkResult is
				// returned for the ids already handled.
				for (int i = 0; i < entityIds.length; i++) {
					// No controls are passed here, so the updated-by value used in the single path
					// is not sent; a null dpResult would throw NullPointerException, which the
					// outer catch wraps.
					dpResult = statusChange.disable(entityIds[i], DataProvider.OperationMode.SYNCHRONUS, null);

					if (dpResult.getStatus() == DataProviderResult.Status.FAILURE) {
						final EventResult eResult = new EventResult();
						eResult.setFailureReason(new ProviderException(dpResult.getError(), dpResult.getCause()));
						// The id is recorded as failed with a ProviderException carrying the
						// provider's error and cause, and processing continues with the next id.
						result.addFailed(entityIds[i], null, new ProviderException(dpResult.getError(),
								dpResult.getCause()));
					} else if (dpResult.getStatus() == DataProviderResult.Status.SUCCESS) {
						try {
							result.addSuccess(entityIds[i]);
						} catch (final Exception e) {
							result.addSuccess(entityIds[i]);
						}
					} else {
						throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", operation));
					}
				}

				// The latest identity is added once after the whole loop, not once per id.
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			}

			if (result != null) {
				retObj = new BulkResult();
				final FailedResult[] fr = result.getFailed();
				final String[] entities = result.getSuccessful();
				for (final String id : entities) {
					ids.add(id);
				}
				// UserMgrUtil.getFailedRecords turns the entity-manager failures into kernel
				// FailedRecords tied to this orchestration.
				failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));

				// Failed records are set only when at least one id failed.
				if (!(failedOrchs.isEmpty())) {
					retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
				}

				if (ids == null) {
					throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", operation));
				}
				// The success list is always set once a result exists, and is empty when no id
				// succeeded; for example, three ids with one FAILURE give two ids here and one
				// failed record.
				retObj.setResult(ids);
			}
			DisableLog.LOGGER.exiting(this.getClass().getName(), String.format("Outside Disable User Action"));

			return retObj;
		} catch (final EventFailedException e) {
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050041", e);
			throw e;
		} catch (final Exception e) {
			DisableLog.LOGGER.log(Level.INFO, "IAM-3050041", e);
			// Any other exception is wrapped together with the process id and the IAM-3050041
			// message.
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050041"), e);
		}
	}
}
