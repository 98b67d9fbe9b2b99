/*
 * Enables user identities through the entity manager's status-change capability, either for one
 * user from a single orchestration or for many users from a bulk orchestration, and disables the
 * user again when compensation runs. Both execute paths read the user's earlier automatic-deletion
 * date from inter-event data under "CURRENT_USER". When that date is set, the status-change
 * controls are prepared with the attribute mapped to null. After each status change the latest
 * identity state is written back to inter-event data. Failures are logged and rethrown as event
 * failures carrying message keys.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.enable;

import java.util.ArrayList;
import java.util.Date;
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

public class EnableUserActionHandler extends UserActionHandler
{

	/**
	 * Rejects any operation other than "ENABLE", runs the base handler, enables the user
	 * synchronously and returns the latest identity's entity id wrapped as a context string, or
	 * null when no latest identity is returned.
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

		Log.LOGGER.entering("EnableUserActionHandler", "execute", new Object[] {processId, eventId});
		
		final String METHOD_NAME = "execute";
		ContextAware retObj = null;

		OrchestrationTarget target = orchestration.getTarget();

		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		
		// Testing if the operation in the Orchestration equals enable. If not throw an exception
		if (!operation.equals("ENABLE"))
		{
			// This check sits before the try block, so this exception (key IAM-3050043, with the
			// operation as argument) reaches the caller without being wrapped again by the catch
			// blocks below.
			throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050043", new Object[]{operation});
		}

		try {
			Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.FINE), "IAM-3051100", new Object[] {
				operation.toLowerCase(), entityType.toLowerCase(), entityId
			});
			Identity id = null;
			
			EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
		
			DataProviderStatusChangeResult result = null;
			
			// The base handler's execute runs before any status change, and its return value is
			// not used.
			super.execute(processId, eventId, orchestration);
			
			// inter event data code
			HashMap<String, Object> attrValue = new HashMap<String, Object>();
			List<String> names = new ArrayList<String>();
			names.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
			// Fetches the deletion date the user held before this event, stored under
			// "CURRENT_USER"; the returned map replaces the empty one built above.
			attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names,
					"CURRENT_USER");
			Date oldAutoDeleteOn = (Date) attrValue.get(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
			
			// Enable the user identity in OIM
			StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("User", StatusChangeable.class);
			
			// Status change controls
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> controls = new HashMap<String, Object>();
			
			// Only when a deletion date was set does params map that attribute to null before both
			// maps go to Utils.updateStatusControlAttr; with no date, controls stays empty unless
			// the updater is added below.
			if(oldAutoDeleteOn != null) {
				params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), null);
				Utils.updateStatusControlAttr(params, controls);
			}

			// The user that performed the enable operation is saved in attribute orclupdateby
			if(orchestration.getParameters().containsKey(UserManagerConstants.AttributeName.USER_UPDATEBY.getId())) {
				// The updater is copied from the orchestration parameters into controls under the
				// key "orclupdateby", and only when that parameter key is present.
				controls.put("orclupdateby", orchestration.getParameters().get(
						UserManagerConstants.AttributeName.USER_UPDATEBY.getId()));
			}
			
			// Here controls is always a map, possibly empty, whereas compensate passes null
			// controls to disable.
			result = statusChange.enable(entityId, DataProvider.OperationMode.SYNCHRONUS, controls);	
			
			// The latest identity is stored in inter-event data before the result is checked, so
			// it is written even when the enable reports FAILURE.
			id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				
			// A null result is treated as success; only an explicit FAILURE status throws,
			// carrying the provider's error text.
			if ( (result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE)) )
				throw new EventFailedException(result.getError());

			if (id != null) {
				retObj = new ContextAwareString(id.getEntityId());
			}

			Log.LOGGER.exiting("EnableUserActionHandler", "execute", retObj);
			return retObj;
		}
		catch (EventFailedException e) {
			// The rethrown exception uses key IAM-3050042 and wraps the cause when there is one,
			// otherwise the caught exception itself.
			Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.FINE), "IAM-3050042", e);
			throw UserManagerUtils.createEventFailedException((e.getCause() == null)? e : e.getCause(), METHOD_NAME, "IAM-3050042");
		}
		catch (Exception e) {
			// Provider errors are rethrown under IAM-3050109 with the user-key attribute name and
			// entity id as arguments; a "USER_NOT_FOUND" message is also logged at WARNING, or
			// INFO when Log.DEBUG is set. Every other exception is rethrown under IAM-3050042.
			if (e instanceof ProviderException) {
				if ( (e.getMessage() != null) && ((ProviderException)e).getMessage().equals("USER_NOT_FOUND") ) {
					Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.WARNING), "IAM-3050109", e);
				}
				throw UserManagerUtils.createEventFailedException((e.getCause() == null) ? e : e.getCause(), METHOD_NAME,
						"IAM-3050109", new Object[] { UserManagerConstants.AttributeName.USER_KEY.getId(), entityId });
			}
			else
				Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.INFO), "IAM-3050042", e);
				throw UserManagerUtils.createEventFailedException((e.getCause() == null)? e : e.getCause(), METHOD_NAME, "IAM-3050042");
		}
	}

	/**
	 * Reverses the enable by disabling the same entity synchronously with null controls, then
	 * refreshes the identity in inter-event data. Event failures use key IAM-3050041; provider
	 * errors are rethrown under IAM-3050109, with IAM-3050087 logged first for "USER_NOT_FOUND".
	 */
	public void compensate(long processId, long eventId,
	AbstractGenericOrchestration orchestration)
	{
		final String METHOD_NAME = "compensate";
		OrchestrationTarget target = orchestration.getTarget();
		String entityId = target.getEntityId();
		try {
			EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);

			// Disable the identity
			StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("User", StatusChangeable.class);
			
			DataProviderStatusChangeResult result = statusChange.disable(entityId, DataProvider.OperationMode.SYNCHRONUS, null );
		
			// Store the latest identity state back in the event-data    	
			UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

			// As in execute, a null result counts as success and only a FAILURE status throws.
			if ( (result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE)) )
				throw new EventFailedException(result.getError());
			
		} catch (EventFailedException e) {
			Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.INFO), "IAM-3050041", e);
			throw UserManagerUtils.createEventFailedException((e.getCause() == null)? e : e.getCause(), METHOD_NAME, "IAM-3050041");
		} catch (Exception e) {
			if (e instanceof ProviderException) {
				if ( (e.getMessage() != null) && ((ProviderException)e).getMessage().equals("USER_NOT_FOUND") ) {
					Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.WARNING), "IAM-3050087", e);
				}
				throw UserManagerUtils.createEventFailedException((e.getCause() == null) ? e : e.getCause(), METHOD_NAME,
						"IAM-3050109", new Object[] { UserManagerConstants.AttributeName.USER_KEY.getId(), entityId });
			}
            else
                Log.LOGGER.log((Log.DEBUG ? Level.INFO : Level.INFO), "IAM-3050041", e);
				throw UserManagerUtils.createEventFailedException((e.getCause() == null)? e : e.getCause(), METHOD_NAME, "IAM-3050041");
        }
	}
	
	/**
	 * Enables each id in the target in order and records success or failure per id in an
	 * entity-manager bulk result, so one failed id does not stop the rest. The result is then
	 * converted into the kernel BulkResult. For example, with ids A and B where B fails, the
	 * result lists A as successful and holds one failed record for B.
	 */
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute";
		try{
			OrchestrationTarget target = orchestration.getTarget();
			String operation = orchestration.getOperation();
			String entityType = target.getType();
			String[] entityIds = target.getAllEntityId();
			BulkResult retObj = null;
			
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
			oracle.iam.platform.entitymgr.vo.BulkResult result = null;
			
			ArrayList<String> userKeys = new ArrayList<String>();
			for(int i =0; i< entityIds.length; i++)
				userKeys.add(entityIds[i]);
			EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
	 
			// For any operation other than "ENABLE", all of this is skipped and the method returns
			// null.
			if(operation.equals("ENABLE")){
				result = new oracle.iam.platform.entitymgr.vo.BulkResult();
				// Enable the identity
				StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability(entityType, StatusChangeable.class);
				
				result = new oracle.iam.platform.entitymgr.vo.BulkResult();
				
				// Status change params and controls
				HashMap<String, Object> params = new HashMap<String, Object>();
				HashMap<String, Object> controls = new HashMap<String, Object>();
				// params and controls are created once and shared by every loop iteration. params
				// always maps the deletion attribute to null.
				params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), null);
				
				for(int i=0; i<entityIds.length; i++) {
					
					HashMap<String, Object> attrValue = new HashMap<String, Object>();
					List<String> names = new ArrayList<String>();
					names.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
					// Passing index i reads the "CURRENT_USER" values recorded for the i-th target
					// entity.
					attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names,
							"CURRENT_USER", i);
					Date oldAutoDeleteOn = (Date) attrValue.get(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
				
					if(oldAutoDeleteOn != null) {
						Utils.updateStatusControlAttr(params, controls);
					}
					
					DataProviderStatusChangeResult dpResult = statusChange.enable(entityIds[i], DataProvider.OperationMode.SYNCHRONUS, controls);
					// Record failures and continue with the next identity
					if(dpResult.getStatus() == DataProviderResult.Status.FAILURE) {
						EventResult eResult = new EventResult();
						eResult.setFailureReason(new ProviderException(dpResult.getError(), dpResult.getCause()));
						
						result.addFailed(entityIds[i], null, new ProviderException(dpResult.getError(), dpResult.getCause()));
					} else if(dpResult.getStatus() == DataProviderResult.Status.SUCCESS) {
						try {
							result.addSuccess(entityIds[i]);
						} catch (Exception e)
						{
							result.addSuccess(entityIds[i]);
						}
					} else
						throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object[]{operation}));
				}
				// Store the latest identity state back in the event-data
				
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				// Successful ids become the result list. Failed entries are turned into
				// FailedRecords for this orchestration and attached only when at least one exists.
				if(result != null){
					retObj = new BulkResult();
					FailedResult[] fr = result.getFailed();
					String[] entities = result.getSuccessful();
					for(String id : entities){
						ids.add(id);
					}
					
					failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
					if(!failedOrchs.isEmpty())
						retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
					
					if(ids == null){
						throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043",new Object[]{operation}));
					}
					retObj.setResult(ids);
				}
				
			}
 			
			Log.LOGGER.exiting(this.getClass().getName(), "Outside Enable User Action");
			return retObj;
		}
		catch (EventFailedException e) {
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw e;
		}
		catch(Exception e){
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e);	
		}
	}
	
}
