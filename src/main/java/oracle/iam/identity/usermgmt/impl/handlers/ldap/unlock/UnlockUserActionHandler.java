/*
 * Unlocks user accounts through the entity manager's account-lock capability, either for one user
 * or for a bulk batch. Each path unwraps context-aware parameters into plain values. It drops the
 * manually-locked and locked-on attributes unless the CURRENT_USER inter-event data holds them,
 * hands the remaining parameters to Utils.updateStatusControlAttr to build the provider controls,
 * and calls unlock synchronously. The single path runs the parent handler first and returns the
 * refreshed identity's id. The bulk path gathers per-id successes and failures into a BulkResult.
 * Operations other than UNLOCK fail in the single path, and in the bulk path they return a
 * BulkResult with nothing set.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.unlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * The Class UnlockUserActionHandler.
 */
public class UnlockUserActionHandler extends UserActionHandler {

   /*
   * This method is called by the infrastructure
   * @param processId
   * @param eventId
   * @param orchestration - Orchestration object constructed
   */
   @Override
   public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
      // Logs entry with the process and event ids as parameters.
      LdapUnlockLog.LOGGER.entering(this.getClass().getName(), "Inside Unlock User execute", new Object[] { processId, eventId });
      DataProviderAccountLockResult result = null;
      // Stays null when no latest identity comes back, in which case the method returns null.
      ContextAware retObj = null;
      try {
         // Get the parameters from the orchestration object

         HashMap<String, Serializable> contextParams = orchestration.getParameters();
         // The target supplies the entity type, used to look up the capability, and the id of the
         // account to unlock.
         OrchestrationTarget target = orchestration.getTarget();
         String operation = orchestration.getOperation();
         String entityType = target.getType();
         String entityId = target.getEntityId();
         LdapUnlockLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
         HashMap<String, Object> params = new HashMap<String, Object>();
         Identity id = null;
         Entity retEntity = null;
         // ContextAware values are unwrapped so that params holds plain values. params stays empty
         // when the orchestration has no parameters.
         if (contextParams != null) {
            params = new HashMap<String, Object>();
            for (String key : contextParams.keySet()) {
               Object value = contextParams.get(key);
               if (value instanceof ContextAware) {
                  // Unwrapping here means later lookups and removals work on plain values rather
                  // than on wrapper objects.
                  value = ((ContextAware)value).getObjectValue();
               }
               params.put(key, value);
            }
         }
         // A null operation would throw NullPointerException here, and the catch below turns it
         // into an EventFailedException carrying the IAM-0080001 text.
         if (!operation.equals("UNLOCK")) {
            throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080015", new Object[] { operation }));
         } else {
            // The parent handler runs before the unlock, and its return value is ignored.
            super.execute(processId, eventId, orchestration);
            //fetch data from Interevent data
            HashMap<String, Object> attrValue = new HashMap<String, Object>();
            List<String> names = new ArrayList<String>();
            names.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
            names.add(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId());
            // Reads both lock attributes from the CURRENT_USER inter-event data. A null entry for
            // either attribute causes that key to be removed from params just below, so only
            // attributes present there reach the controls.
            attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names, "CURRENT_USER");
            /**
             * Remove data from params hashmap, if it is not set in interevent data
             */
            if (null == attrValue.get(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId())) {
               params.remove(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
            }
            if (null == attrValue.get(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId())) {
               params.remove(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId());
            }
            // get EntityManager & AccountLockable instance
            EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
            // The capability is looked up by the target's entity type and cast to AccountLockable
            // for the unlock call.
            AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability(entityType, AccountLockable.class);
            HashMap<String, Object> controls = new HashMap<String, Object>();
            // Utils.updateStatusControlAttr receives the filtered params together with the empty
            // controls map before the unlock, so whatever it adds is passed to the provider.
            Utils.updateStatusControlAttr(params, controls);
            // The updater is copied from the unwrapped params.
            if (params.containsKey(UserManagerConstants.AttributeName.USER_UPDATEBY.getId())) {
               // The orclupdateby control is set only when the update-by attribute is present
               // among the unwrapped params.
               controls.put("orclupdateby", params.get(UserManagerConstants.AttributeName.USER_UPDATEBY.getId()));
            }
            // invoke unlock method
            result = accntLock.unlock(entityId, DataProvider.OperationMode.SYNCHRONUS, controls);
            // add the latest identity to interevent data and retrieve it
            id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            /***
             * if result is failure throw Eventfailed Else return identity back
             ***/
            if (result != null && result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
               // A FAILURE status is rethrown with the provider's error. A null result skips this
               // check and is handled like a success.
               throw new EventFailedException(result.getError());
            }
            // return the context aware of the Key field
            if (id != null) {
               // Returns the refreshed identity's entity id wrapped for the orchestration.
               retObj = new ContextAwareString(id.getEntityId());
            }
            LdapUnlockLog.LOGGER.exiting(this.getClass().getName(), "Outside Unlock User Action");
            return retObj;
         }
      } catch (Exception e) {
         // The full stack trace is logged only at FINE. Because DEBUG is false, whether it appears
         // depends on the logger level.
         if (LdapUnlockLog.DEBUG || LdapUnlockLog.LOGGER.isLoggable(Level.FINE)) {
            LdapUnlockLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "execute", "Error while executing unlock user action handler", e);
         }
         LdapUnlockLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "ActionHandler", "IAM-0080001", e.getMessage());
         // Every caught exception, including the EventFailedException thrown above, is rewrapped
         // with the original as its cause. Exceptions without a message, such as a bare
         // NullPointerException, fall back to the IAM-0080001 text.
         if (e.getMessage() == null)
            throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080001"), e);
         else
            throw new EventFailedException(e.getMessage(), e);
      }
   }

   /**
    * Bulk variant. It unlocks each target id in order and records a provider failure against that
    * id instead of failing the whole batch.
    */
   public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
      try {
         
         //Initialize Parameters
         OrchestrationTarget target = orchestration.getTarget();
         String operation = orchestration.getOperation();
         String entityType = target.getType();
         // Index i of this array matches index i of the inter-event data read inside the loop.
         String entityIds[] = target.getAllEntityId();
         HashMap<String, ? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
         // Other Objects
         BulkResult retObj = new BulkResult();;
         ArrayList<String> ids = new ArrayList<String>();
         ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
         FailedRecord[] finalfailedRecords = null;
         
         // This is the entity-manager BulkResult, used to collect per-id outcomes. It is a
         // different type from the kernel BulkResult that is returned.
         oracle.iam.platform.entitymgr.vo.BulkResult result = null;
         LdapUnlockLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityIds);

         EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
         // copy the first set of bulk parameters, unwrapping context aware values
         HashMap<String, Object> params = new HashMap<String, Object>();
         // Only the first parameter set is copied, and it is applied to every id. An empty
         // bulkParams array throws here and ends as an EventFailedException with IAM-3050042.
         if (bulkParams[0] != null) {
            for (String key : bulkParams[0].keySet()) {
               Object value = bulkParams[0].get(key);
               if (value instanceof ContextAware) {
                  value = ((ContextAware)value).getObjectValue();
               }
               params.put(key, value);
            }
         }
         /***
          * for each user that needs to be unlocked call the account lock capability
          */
         if (operation.equals("UNLOCK")) {
            // object to hold success/failure info
            result = new oracle.iam.platform.entitymgr.vo.BulkResult();
            DataProviderAccountLockResult dpResult = null;
            // get the accountlock capability
            AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability(entityType, AccountLockable.class);

            for (int i = 0; i < entityIds.length; i++) {
               // Each id gets a fresh copy, so removing a lock attribute for one record does not
               // carry over to the next.
               HashMap<String, Object> paramsCopy = new HashMap<String, Object>();
               paramsCopy.putAll(params);
               HashMap<String, Object> attrValue = new HashMap<String, Object>();
               List<String> names = new ArrayList<String>();
               names.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
               names.add(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId());
               // The trailing index i selects this record's CURRENT_USER inter-event data.
               attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names, "CURRENT_USER", i);
               /***
                * Remove data from params hashmap, if it is not set in interevent data
                ***/
               if (null == attrValue.get(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId())) {
                  paramsCopy.remove(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
               }
               if (null == attrValue.get(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId())) {
                  paramsCopy.remove(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId());
               }
               HashMap<String, Object> controls = new HashMap<String, Object>();
               // Unlike the single-user path, no orclupdateby control is added here.
               Utils.updateStatusControlAttr(paramsCopy, controls);
               // A null dpResult would throw on the status check below and fail the whole batch
               // through the outer catch.
               dpResult = accntLock.unlock(entityIds[i], DataProvider.OperationMode.SYNCHRONUS, controls);
               // check to see if there was a failure in the provider
               if (dpResult.getStatus() == DataProviderResult.Status.FAILURE) {
                  EventResult eResult = new EventResult();
                  eResult.setFailureReason(new ProviderException(dpResult.getError(), dpResult.getCause()));
                  // The failure is recorded against this id with the provider's error and cause,
                  // and the loop continues with the next id.
                  result.addFailed(entityIds[i], null, new ProviderException(dpResult.getError(), dpResult.getCause()));
               } else if (dpResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                  // If addSuccess throws, it is called once more. An exception from that second
                  // call escapes to the outer catch.
                  try {
                     result.addSuccess(entityIds[i]);
                  } catch (Exception e) {
                     result.addSuccess(entityIds[i]);
                  }
               } else {
                  // Any status other than SUCCESS or FAILURE stops the batch at this id. Unlock
                  // calls for earlier ids have already been made by this point.
                  throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object[] { operation }));
               }
            }
            // The latest identities are added to inter-event data once, after all ids have been
            // processed.
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            if (result == null) {
               throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object[] { operation }));
            } else {
               // Construct the bulk failed records
               retObj = new BulkResult();
               // Successful ids become the returned result list. Failed entries are mapped back to
               // orchestration failed records by UserMgrUtil.getFailedRecords.
               FailedResult[] fr = result.getFailed();
               String[] entities = result.getSuccessful();
               for (int j = 0; j < entities.length; j++) {
                  ids.add(entities[j]);
               }
               failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
               // The failed-record array is set only when at least one id failed, so a batch with
               // no failures leaves it unset.
               if (!failedOrchs.isEmpty()) {
                  finalfailedRecords = failedOrchs.toArray(new FailedRecord[0]);
                  retObj.setFailedRecord(finalfailedRecords);
               }
               // Construct the bulk returned result
               if (ids != null)
                  retObj.setResult(ids);
            }
         }
         LdapUnlockLog.LOGGER.exiting(this.getClass().getName(), "Outside Unlock User Action");
         return retObj;
      } catch (EventFailedException e) {
         // An EventFailedException is logged and rethrown unchanged. Any other exception is
         // wrapped below with the process id and the IAM-3050042 message.
         LdapUnlockLog.LOGGER.log(Level.INFO, "IAM-3050042", e);
         throw e;
      } catch (Exception e) {
         LdapUnlockLog.LOGGER.log(Level.INFO, "IAM-3050042", e);
         throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e);
      }
   }

}
