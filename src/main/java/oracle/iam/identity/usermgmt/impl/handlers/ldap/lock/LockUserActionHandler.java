/*
 * Locks user accounts through the entity manager's AccountLockable capability, for one user or for
 * a batch. Both execute paths unwrap ContextAware parameters into plain values, turn them into
 * status controls with Utils.updateStatusControlAttr, and call lock synchronously for each entity.
 * They handle an operation other than LOCK differently: the single path throws, and the bulk path
 * returns a BulkResult with nothing set. After locking, each path records the latest identity in
 * the orchestration's inter-event data. Failures are logged at INFO, and exceptions that are not
 * EventFailedException are wrapped under message IAM-3050042.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class LockUserActionHandler extends UserActionHandler {

	/**
	 * Locks one user and returns its entity id as a ContextAwareString, or null when no latest
	 * identity can be found after the lock.
	 */
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orch) {
		Log.LOGGER.entering(this.getClass().getName(),
				"Inside Lock User execute",
				new Object[] { processId, eventId, orch });
		DataProviderAccountLockResult result = null;
		try {
			ContextAware retObj = null;
			OrchestrationTarget target;

			// The parameters of the orchestration feed the lock controls; the target supplies the
			// entity type used for the capability lookup and the id to lock.
			HashMap<String, Serializable> contextParams = orch.getParameters();
			target = orch.getTarget();
			String operation = orch.getOperation();
			String entityType = target.getType();
			String entityId = target.getEntityId();
			Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate",
					"entityType = " + entityType + "; operation = "
							+ operation + "; entityid = " + entityId);
			HashMap<String, Object> params = new HashMap<String, Object>();
			Identity id = null;
			Entity retEntity = null;

			// ContextAware values are unwrapped to plain objects for the status controls. If the
			// orchestration has no parameters, params stays empty.
			if (contextParams != null) {
				params = new HashMap<String, Object>();
				for (String key : contextParams.keySet()) {
					Object value = contextParams.get(key);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
					params.put(key, value);
				}
			}

			// A null operation fails here with a NullPointerException, which the generic catch
			// wraps as IAM-3050042.
			if (!operation.equals("LOCK")) {
				throw new EventFailedException(LRB.DEFAULT.getString(
						"IAM-0080015", new Object[] { operation }));
			} else {
				// The base handler runs before the lock and its return value is discarded, so
				// anything it throws stops the lock from happening.
				super.execute(processId, eventId, orch);
				HashMap<String, Object> controls = new HashMap<String, Object>();
				Utils.updateStatusControlAttr(params, controls);
				// The updater id is copied under the LDAP control name orclupdateby, but only when
				// the orchestration supplied one.
				if (params.containsKey(
						UserManagerConstants.AttributeName.USER_UPDATEBY
								.getId())) {
					controls.put(
							"orclupdateby",
							params
									.get(UserManagerConstants.AttributeName.USER_UPDATEBY
											.getId()));
				}
				EntityManager entityMgr = (EntityManager) Platform
						.getService(EntityManager.class);
				// The capability is looked up by the target's entity type, so the entity type
				// decides which provider performs the lock.
				AccountLockable accntLock = (AccountLockable) entityMgr
						.getEntityCapability(entityType, AccountLockable.class);
				result = accntLock.lock(entityId, DataProvider.OperationMode.SYNCHRONUS,
						controls);

				// A null result counts as success; only an explicit FAILURE status turns the
				// provider's error into an EventFailedException.
				if (result != null
						&& result.getStatus().equals(
								DataProviderResult.Status.FAILURE)) {
					throw new EventFailedException(result.getError());

				}
				// The identity is stored after a successful lock, so whatever it records reflects
				// the locked state rather than the state before the lock.
				id = UserManagerUtils
						.addLatestIdentityToInterEventData(orch);

				if (id != null) {
					retObj = new ContextAwareString(id.getEntityId());
				}
				Log.LOGGER.exiting(this.getClass().getName(),
						"Outside Lock User Action");
				return retObj;
			}

		} catch (EventFailedException e) {
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw e;
		} catch (Exception e) {
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw new EventFailedException(processId,
					LRB.DEFAULT.getString("IAM-3050042"), e);
		}
	}

	/**
	 * Locks every target entity using a single set of controls and reports successes and failures
	 * per entity instead of stopping at the first provider failure.
	 */
	@SuppressWarnings("deprecation")
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orch) {

		try {

			OrchestrationTarget target;
			target = orch.getTarget();
			String operation = orch.getOperation();
			String entityType = target.getType();
			String[] entityIds = target.getAllEntityId();
			HashMap<String, ? extends Serializable>[] bulkParams = orch
					.getBulkParameters();

			BulkResult retObj = new BulkResult();
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
			oracle.iam.platform.entitymgr.vo.BulkResult result = null;
			Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate",
					"entityType = " + entityType + "; operation = "
							+ operation + "; entityid = " + entityIds);
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);

			HashMap<String, Object> params = new HashMap<String, Object>();
			// Only the first parameter map is read, so every entity in the batch gets the same
			// status controls; an empty parameter array throws here and is wrapped as IAM-3050042.
			if (bulkParams[0] != null) {
				for (String key : bulkParams[0].keySet()) {
					Object value = bulkParams[0].get(key);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
					params.put(key, value);
				}
			}
			if (operation.equals("LOCK")) {
				result = new oracle.iam.platform.entitymgr.vo.BulkResult();
				AccountLockable accntLock = (AccountLockable) entityMgr
						.getEntityCapability(entityType, AccountLockable.class);
				HashMap<String, Object> controls = new HashMap<String, Object>();

				Utils.updateStatusControlAttr(params, controls);

				// Each entity is locked separately: FAILURE adds a failed entry with a
				// ProviderException, SUCCESS adds the id, and any other status aborts the whole
				// batch with IAM-3050043.
				for (int i = 0; i < entityIds.length; i++) {
					DataProviderAccountLockResult dpResult = accntLock.lock(
							entityIds[i], DataProvider.OperationMode.SYNCHRONUS, controls);
					if (dpResult.getStatus() == DataProviderResult.Status.FAILURE) {
						EventResult eResult = new EventResult();
						eResult.setFailureReason(new ProviderException(dpResult
								.getError(), dpResult.getCause()));
						result.addFailed(entityIds[i], null,
								new ProviderException(dpResult.getError(),
										dpResult.getCause()));
					} else if (dpResult.getStatus() == DataProviderResult.Status.SUCCESS) {
						try {
							result.addSuccess(entityIds[i]);
						} catch (Exception e) {
							result.addSuccess(entityIds[i]);
						}
					} else {
						throw new EventFailedException(LRB.DEFAULT.getString(
								"IAM-3050043", new Object[] { operation }));
					}
				}
				@SuppressWarnings("unused")
				Identity id = UserManagerUtils
						.addLatestIdentityToInterEventData(orch);

				if (result == null) {
					throw new EventFailedException(LRB.DEFAULT.getString(
							"IAM-3050043", new Object[] { operation }));
				}
				retObj = new BulkResult();
				// Provider failures are converted into kernel FailedRecords that match the
				// orchestration, and the successful ids become the result list.
				FailedResult[] fr = result.getFailed();
				String[] entities = result.getSuccessful();

				for (String id1 : entities)
					ids.add(id1);

				failedOrchs.addAll(UserMgrUtil.getFailedRecords(orch, fr));

				// Failed records are attached only when at least one entity failed, so a fully
				// successful batch carries only the result list.
				if (!failedOrchs.isEmpty())
					retObj.setFailedRecord((FailedRecord[]) failedOrchs
							.toArray((FailedRecord[]) new FailedRecord[0]));
				if (ids != null) {
					retObj.setResult(ids);
				}
			}
			Log.LOGGER.exiting(this.getClass().getName(),
					"Outside Lock User Action");
			return retObj;
		} catch (EventFailedException e) {
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw e;
		} catch (Exception e) {
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw new EventFailedException(processId,
					LRB.DEFAULT.getString("IAM-3050042"), e);
		}

	}

}
