/*
 * Validates and normalizes the parameters of a create-user orchestration before the user is
 * created. validate copies each parameter into a working map. Along the way it trims strings
 * inside map-valued parameters, and it uses processMVAAttributes, driven by the definitions that
 * getUserAttributes fetches, to turn values of multi-valued attributes into trimmed multi-value
 * sets. It then runs the inherited common and approver checks, swaps a manager key for that
 * manager's LDAP DN, writes each defined user attribute that has a value back onto the
 * orchestration, and sets the status from the start date. Operations other than CREATE skip all of
 * this and are only logged.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Default implementation of Create User Validation handling task.
 * <br>What is done here:
 * This validates the input data for a user about to be created.
 *
 * @see oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler
 */
 
public class CreateUserValidationHandler extends UserValidationHandler 
{
	/**
	 * Failures from the entity-manager pass become event-failed exceptions, while a
	 * UserManagerException from the other steps becomes a validation-failed exception.
	 */
	@Override
	public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {

		Log.LOGGER.entering(getClass().getName(), "Inside Create User Validatation", new Object[] { processid, eventid, orchestration});
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		EntityManager mgr;
		mgr = (EntityManager) Platform.getService(EntityManager.class);
		String METHOD_NAME = "validate";
		String initiator = (String)ContextManager.getValue("createuserinitiator");
		if (initiator == null || initiator.equals(""))
			initiator = "Admin";


		if (UserManagerConstants.Operations.CREATE.toString().equals(operation)) 
		{
			Log.LOGGER.logp(Level.FINE, getClass().getName(), "validate",
					"entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);

			try 
			{
				// Fetched once and reused for every parameter; a missing user entity configuration
				// throws an event-failed exception before any parameter is touched.
				Map<String,AttributeDefinition> allAttrDefs = getUserAttributes();
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (contextParams != null) 
				{
					for (String name : contextParams.keySet()) 
					{
						Object value = contextParams.get(name);
						// Later checks see the unwrapped value, but the orchestration keeps the
						// wrapper unless a later write-back replaces it.
						if (value instanceof ContextAware) 
						{
							value = ((ContextAware) value).getObjectValue();
						}
						if (value instanceof Map) 
						{
							Map myVal = (Map)value;
							// Looping over a copy of the keys lets the body add the new "base" key
							// without breaking the iteration; for example {"": " Smith ", "fr":
							// "Dupont "} becomes {"base": "Smith", "fr": "Dupont"}.
							for (Object key: new ArrayList<Object>(myVal.keySet())) {
								Object mlsVal = myVal.get(key);
								if (mlsVal != null && mlsVal instanceof String) {
									// A String value under the empty key is stored again under
									// "base", and the remove below then drops the empty key.
									if (key != null && key.equals("")) key = "base";
									myVal.put(key, ( (String)mlsVal).trim() );
								}
							}
							// This also drops an empty-key entry whose value was not a String,
							// since such an entry is never copied to "base".
							myVal.remove("");
							orchestration.addParameter(name, (Serializable)myVal);
						}
						params.put(name, value);
						// Runs after the put so processMVAAttributes can read the value and may
						// replace it in both params and the orchestration.
						processMVAAttributes(allAttrDefs, params, name, orchestration);
					}
				}
				// The inherited checks run only after params is fully built, so they see trimmed
				// and wrapped values.
				performCreateUserCommonValidations(orchestration, params, entityType);
				performCreateUserApproverUpdateValidations(orchestration, params, entityType);
				try 
				{
					// Only attributes named in the User entity definition are written back; other
					// params keys stay on the orchestration as originally set or as the earlier
					// loop left them.
					EntityDefinition entity = mgr.getEntityDefinition("User");
					Set<String> entAttrs = entity.getAttributeNames();
					Iterator<String> attrIterator = entAttrs.iterator();

					while (attrIterator.hasNext()) 
					{
						String entAttr = (String) attrIterator.next();
						if (params.get(entAttr) != null) 
						{
							// The manager key is replaced by the manager's LDAP DN, so a key such
							// as "42" becomes that user's DN; if findEntity returns null, the key
							// is left as it was.
							if (entAttr.equals("usr_manager_key")) 
							{
								Set<String> retAttr = new HashSet<String>();
								retAttr.add("LDAP DN");
								String managerKey = params.get(entAttr).toString();
								Entity userEntity = mgr.findEntity("User", managerKey, retAttr);
								if (userEntity != null) 
								{
									String managerDN = (String) userEntity.getAttribute("LDAP DN");
									params.put("usr_manager_key", managerDN);
									orchestration.addParameter("usr_manager_key", managerDN);
								}
							} 
							else
							{

								// The put leaves params unchanged; the addParameter pushes the
								// unwrapped value onto the orchestration, replacing any
								// ContextAware wrapper there.
								params.put(entAttr, params.get(entAttr));
								orchestration.addParameter(entAttr, (Serializable) params.get(entAttr));
							}
						}
					}

				} 
				catch (NoSuchEntityException e) 
				{
					// A NoSuchEntityException from either entity-manager call maps to IAM-3050005,
					// and any other exception in this block maps to IAM-3050197; both rethrow the
					// cause when there is one.
					Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createuservalidation", "IAM-3050005", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050005");
				} 
				catch (Exception e) 
				{
					Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createuservalidation", "IAM-3050197", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050197");
				}
			} 
			catch (UserManagerException e) 
			{
				// A UserManagerException raised in the outer block becomes a validation failure
				// with IAM-3050027, unwrapped to its cause when present.
				throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
			}
			// Reached only when every check and write-back above has completed without throwing.
			setStatusBasedonStartDate(orchestration, true);
		}
		Utils.logOrchestration(orchestration, "CreateUserValidationHandler");
		Log.LOGGER.exiting(getClass().getName(), "Outside Create User Validation");
	}

	/**
	 * Returns the map of user attribute definitions.
	 *
	 * @return  the map of user attribute definitions.
	 */
	private Map<String,AttributeDefinition> getUserAttributes()
	{
		// Both kinds of config lookup failure are logged and rethrown as event-failed exceptions
		// with IAM-3050005 under the method name "validate".
		ConfigManagerInternal configManager = (ConfigManagerInternal)Platform.getService(ConfigManagerInternal.class);
		Map<String,AttributeDefinition> allAttrDefs = null;
		try 
		{
			allAttrDefs = configManager.getAttributes(Constants.Entity.USER);
		} 
		catch (oracle.iam.configservice.exception.NoSuchEntityException nsee) 
		{
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", nsee);
			throw UserManagerUtils.createEventFailedException(nsee.getCause() == null ? nsee : nsee.getCause(), "validate", "IAM-3050005");
		} 
		catch (ConfigManagerException cme) 
		{
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", cme);
			throw UserManagerUtils.createEventFailedException(cme.getCause() == null ? cme : cme.getCause(), "validate", "IAM-3050005");
		}
		return allAttrDefs;
	}


	/**
	 * This validation handler does not convert user login to uppercase.
	 *
	 * @return <code>false</code>, i.e., does not change case.
	 */
	protected boolean toUpperUserLogin()
	{
		return false;
	}

	
	/**
	 * Wraps the value of a multi-valued attribute into a trimmed multi-value set
	 * and rejects delta values.
	 *
	 * @param allAttrDefs the map of all user attribute definitions
	 * @param params the user parameters
	 * @param name the attribute name
	 * @param orchestration the orchestration instance
	 */
	private void processMVAAttributes(Map<String,AttributeDefinition> allAttrDefs, Map<String, Object> params, String name, Orchestration orchestration)
	{
		// Null values leave params untouched; delta values are rejected for every attribute,
		// whether multi-valued or not, as long as definitions were loaded.
		Object value = params.get(name);
		if (allAttrDefs != null && (value != null) )
		{
			if (value instanceof IMultiValueDeltaData) 
			{
				throw UserManagerUtils.createValidationFailedException("IAM-3056158", new Object[] {name});
			}
			if (allAttrDefs.get(name) != null && allAttrDefs.get(name).isMultiValued())
			{	
				// A single plain value becomes a one-element set, so "a@x" turns into {"a@x"}.
				if (!(value instanceof Set) && !(value instanceof IMultiValueData))
				{
					IMultiValueData mvaValues = new MultiValueSet(1);
					mvaValues.add(value);
					value = mvaValues;
				}
				else if (value instanceof Set && !(value instanceof IMultiValueData))
				{
					// The capacity comes from the size before nulls are removed, and the removal
					// changes the caller's own set before its elements are copied.
					IMultiValueData mvaValues = new MultiValueSet(((Set)value).size());
					((Set)value).remove(null);
					mvaValues.addAll((Set)value);
					value = mvaValues;
				}

				// Every multi-valued result is trimmed, including values that already arrived as
				// IMultiValueData, and then stored in both params and the orchestration.
				Utils.trim((IMultiValueData)value);
				params.put(name, (Serializable)value);
				orchestration.addParameter(name, (Serializable)value);
			}
		}
	}
}
