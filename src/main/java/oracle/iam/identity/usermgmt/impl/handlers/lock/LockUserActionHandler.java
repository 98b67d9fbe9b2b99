/*
 * Runs the LOCK event for a user, in a single form and a bulk form. The single form flattens the
 * orchestration parameters, runs the base handler's execute, writes the parameters to the entity
 * through the platform EntityManager, stores the latest identity in the inter-event data and
 * returns that identity's entity id. The bulk form writes every target id in one modifyBulkEntity
 * call and reports successful keys and failed records in a BulkResult. Any other operation name
 * fails with an EventFailedException. Other exceptions are logged and wrapped in one with code
 * IAM-3050042.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class LockUserActionHandler extends UserActionHandler {

	
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		LockUserLog.LOGGER.entering(this.getClass().getName(),"Inside Lock User execute",new Object[]{processId,eventId,orchestration});
		ContextAware retObj = null;
		try {
			HashMap<String,Serializable> contextParams = orchestration.getParameters();
			OrchestrationTarget target = orchestration.getTarget();
			
			String operation = orchestration.getOperation();
			String entityType = target.getType();
			String entityId = target.getEntityId();
			LockUserLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType  + "; operation = " + operation + "; entityid = " + entityId);
			
			HashMap<String, Object> params = null;
			Identity id=null;
			Entity retEntity = null;
			
			// ContextAware wrappers are replaced by their plain values so the entity manager gets
			// raw attribute values. With no parameters, params stays null, and null is what
			// modifyEntity receives.
			if (contextParams != null) {
				params = new HashMap<String, Object>();
				Object value;
				for (String key : contextParams.keySet()) {
					value = contextParams.get(key);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
					params.put(key, (Object) value);
				}
			}
			
			// The name is matched literally. A null operation throws NullPointerException here,
			// and the generic catch below turns it into an IAM-3050042 failure.
			if(operation.equals("LOCK"))
			{
			
				// The base handler runs first and its return value is not used; if it throws, no
				// entity is modified.
				super.execute(processId, eventId, orchestration);
				
				EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
				retEntity = entityMgr.modifyEntity(entityType, entityId, params);
				
				// The value returned is the latest identity's entity id, or null when no identity
				// comes back.
				id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				if(id!=null)
				{
					retObj = new ContextAwareString(id.getEntityId());
				}
				
			}
			else
			//handle failure
			{
				// The operation name goes into both the message and the error data under
				// IAM-0080015.
				EventFailedException e = new EventFailedException(LRB.DEFAULT.getString("IAM-0080015",new Object[]{operation}));
				e.setErrorCode("IAM-0080015");
				e.setErrorData(new Object[]{operation});
				throw e;
			}		
			LockUserLog.LOGGER.exiting(this.getClass().getName(),"Outside Lock User Action");
			return retObj; 
		} catch (EventFailedException e) {
			LockUserLog.LOGGER.log(Level.INFO, "IAM-3050042",e );
			throw e;
		} catch (Exception e) {
			LockUserLog.LOGGER.log(Level.INFO, "IAM-3050042",e );
			EventFailedException ex = new EventFailedException(processId	, LRB.DEFAULT.getString("IAM-3050042"), e);
			ex.setErrorCode("IAM-3050042");
			throw ex;
		}

	}
	
	
	/**
	 * Unlike the single form, this path does not call the base handler's execute and returns no
	 * identity id. Each entity's parameters come from its matching bulk parameter map.
	 */
	public BulkResult execute(long processId, long eventId,BulkOrchestration orchestration) 
	{
		try 
		{   
			
			OrchestrationTarget target = orchestration.getTarget();
			String operation = orchestration.getOperation();
			String entityType = target.getType();
			String[] entityIds = target.getAllEntityId();
			HashMap<String, ? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
			BulkResult retObj = new BulkResult();
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
			oracle.iam.platform.entitymgr.vo.BulkResult result=null;
			
			LockUserLog.LOGGER.logp(Level.FINE, this.getClass().getName(),"validate", "entityType = " + entityType  + "; operation = " + operation + "; entityid = " + entityIds);
			EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
			
			if (operation.equals("LOCK")) 
			{
					result = new oracle.iam.platform.entitymgr.vo.BulkResult();
					result = entityMgr.modifyBulkEntity(entityType, entityIds, UserMgrUtil.getParamsList(bulkParams));
				
					UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			}
			else
			{
				//handle failure 
					EventFailedException e = new EventFailedException(LRB.DEFAULT.getString("IAM-3050043",new Object[]{operation}));
					e.setErrorCode("IAM-3050043");
					e.setErrorData(new Object[]{operation});
					throw e;
			}
			// Successful keys become the result list, and each FailedResult is mapped back to a
			// FailedRecord of the orchestration. The failed array is set only when at least one
			// record failed, so an all-success batch leaves it unset.
			FailedResult[] fr =result.getFailed();
			String[] entities=result.getSuccessful();
			for(String id : entities)
			{
				ids.add(id);
			}
			failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
			if (!failedOrchs.isEmpty()) {
			retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
			}
			
			//Result contains the keys of the successfully modified entities in a collection
			if(ids!=null)
			{
			retObj.setResult(ids);
			}
			
			return retObj;
		} 
		catch (EventFailedException e)
		{
			LockUserLog.LOGGER.log(Level.INFO,"IAM-3050042" ,e );
			throw e;
		} 
		catch (Exception e) 
		{
			LockUserLog.LOGGER.log(Level.INFO,"IAM-3050042" ,e );
			EventFailedException ex = new EventFailedException(processId	, LRB.DEFAULT.getString("IAM-3050042"), e);
			ex.setErrorCode("IAM-3050042");
			throw ex;
		}   
	}

}
