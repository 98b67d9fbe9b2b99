/*
 * Prepares a LOCK event by writing the lock attributes into the orchestration parameters. Both
 * forms reject any operation other than LOCK with a RuntimeException. They set ACCOUNT_STATUS to
 * "1", stamp ACCOUNT_LOCKED_ON with the current time, and set MANUALLY_LOCKED to the caller's
 * value or to "0" when none was given. The single form adds these to the existing parameters; the
 * bulk form replaces the bulk parameters with one map shared by every target id. Compensation only
 * logs and cancel throws.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class LockUserPreProcessHandler implements PreProcessHandler {

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		orchestration.getTarget();

		String operation = orchestration.getOperation();
		if (!UserManagerConstants.Operations.LOCK.toString().equals(operation)) {
			throw new RuntimeException("Invalid Operation name : " + operation);
		}
		
		// The flattened copy serves only to test for MANUALLY_LOCKED with ContextAware values
		// unwrapped; none of the copied values are written back except that one.
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		Map<String, Object> params = new HashMap<String, Object>();
		if (contextParams != null) {
			for (String name : contextParams.keySet()) {
				Object value = contextParams.get(name);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(name, value);
			}
		}
		
		boolean isManuallyLockedParamSet = params.containsKey(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
		orchestration.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),"1");
		orchestration.addParameter(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId(),new Date());
		// Example: a caller passing MANUALLY_LOCKED "1" keeps "1", and a caller passing nothing
		// gets "0". A key that is present is copied as given, even when its value is null.
		if(isManuallyLockedParamSet == false)
		orchestration.addParameter(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId(),"0");
		else
		orchestration.addParameter(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId(),(Serializable)params.get(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId()));
		
		
		EventResult result = new EventResult();
		
		return result;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,	BulkOrchestration orchestration) 
	{
		
		
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		if (!UserManagerConstants.Operations.LOCK.toString().equals(operation))
		{
			throw new RuntimeException("Invalid Operation name : "+ operation);
		}
		
		// Only the first map is read for MANUALLY_LOCKED. For three users whose maps hold "1", "0"
		// and nothing, all three are locked with "1". With an empty array the default "0" is used.
		HashMap<String, Serializable>[] parameters = orchestration.getBulkParameters();
		Object manuallyLocked = "0";
		if(parameters.length>0 && parameters[0].containsKey(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId()))
		{
			manuallyLocked = (Serializable)parameters[0].get(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
			if(manuallyLocked instanceof ContextAware)
			{
				manuallyLocked = ((ContextAware) manuallyLocked).getObjectValue();
			}
		}
		
		String[] entityIds = target.getAllEntityId();
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();		
		params.put(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),"1");
		params.put(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId(),new Date());
		params.put(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId(),(Serializable)manuallyLocked);
		
		// The new array replaces the caller's bulk parameters, so keys other than the three lock
		// attributes are not carried forward. Its length follows the count of target ids, not the
		// length of the old array.
		parameters = getArrayOfHashMap(params, entityIds);
		orchestration.setBulkParameters(parameters);
		
		BulkEventResult result = new BulkEventResult();
		
		return result;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Nothing is undone here; the operation name and ids are only logged under IAM-3050144.
		LockUserLog.LOGGER.logp(Level.INFO, this.getClass().getName(), "compensate", "IAM-3050144",new Object[] { orchestration.getOperation(), processId, eventId });
	}

	@Override
	public boolean cancel(long processId, long eventId,	AbstractGenericOrchestration orchestration) {
		throw new RuntimeException ("method not implemented");
	}

	@Override
	public void initialize(HashMap<String, String> args) 
	{}

	
	/**
	 * Unwraps ContextAware values into one new map and fills an array with userKeys.length
	 * references to that map, so a change to one entry's map changes them all. A null args gives a
	 * null array, and zero keys give an empty array.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Serializable>[] getArrayOfHashMap(
			HashMap<String, Serializable> args, String[] userKeys) {
		HashMap<String, Serializable>[] parameters = null;
		if (args != null) {
			HashMap<String, Serializable> parameter = new HashMap<String, Serializable>();
			for (java.util.Map.Entry<String, Serializable> entry : args
					.entrySet()) {
				String key = entry.getKey();
				Serializable val = entry.getValue();

				if (val instanceof ContextAware) {
					val = (Serializable) ((ContextAware) val).getObjectValue();
				}
				parameter.put(key, (Serializable) val);
			}

			// every user gets the same shared parameter map
			parameters = new HashMap[userKeys.length];
			for (int i = 0; i < parameters.length; i++) {
				parameters[i] = parameter;
			}

		}
		return parameters;
	}
	
}
