/*
 * Checks the parameters of a user-create orchestration before it runs. For CREATE it unwraps each
 * parameter and normalises the keys and values of map parameters, writing those maps back. It
 * rejects any multi-valued parameter, and then runs the shared create checks followed by the
 * approver checks on the unwrapped values. If validation passes, the status is set from the start
 * date; the orchestration is logged for every operation.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CreateUserValidationHandler
  extends UserValidationHandler
{
  public void validate(long processid, long eventid, Orchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "Inside Create User Validatation", new Object[] { Long.valueOf(processid), Long.valueOf(eventid), orchestration });
    
    HashMap<String, Serializable> contextParams = orchestration.getParameters();
    OrchestrationTarget target = orchestration.getTarget();
    String operation = orchestration.getOperation();
    String entityType = target.getType();
    String entityId = target.getEntityId();
    
    String initiator = (String)ContextManager.getValue("createuserinitiator");
    if ((initiator == null) || (initiator.equals(""))) {
      initiator = "Admin";
    }
    if (UserManagerConstants.Operations.CREATE.toString().equals(operation))
    {
      LoggerHolder.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
      try
      {
        // params holds the unwrapped values that the two validation methods below receive. The
        // orchestration keeps the original values, except for the map parameters written back
        // below.
        HashMap<String, Object> params = new HashMap();
        if (contextParams != null)
        {
          for (String name : contextParams.keySet())
          {
            Object value = contextParams.get(name);
            if ((value instanceof ContextAware)) {
              value = ((ContextAware)value).getObjectValue();
            }
            // Map values hold multi-language attributes. Example: {"": " Jo "} becomes {"base":
            // "Jo"}, and non-empty keys keep their trimmed values.
            if ((value instanceof Map))
            {
              Map myVal = (Map)value;
              // Iterate over a copy of the keys, since an empty key is moved to "base" while looping
              for (Object key : new ArrayList<Object>(myVal.keySet()))
              {
                Object mlsVal = myVal.get(key);
                if ((mlsVal != null) && ((mlsVal instanceof String))) {
                  if ((key != null) && (key.equals(""))) {
                    myVal.put("base", ((String)mlsVal).trim());
                  } else {
                    myVal.put(key, ((String)mlsVal).trim());
                  }
                }
              }
              // The empty key is dropped once its value has been copied under "base".
              myVal.remove("");
              
              // The normalised map replaces the parameter in the orchestration, so later handlers
              // see the "base" form.
              orchestration.addParameter(name, (Serializable)myVal);
            }
            // Multi-valued attributes are not allowed on create
            if (((value instanceof IMultiValueData)) || ((value instanceof IMultiValueDeltaData))) {
              throw UserManagerUtils.createValidationFailedException("IAM-3056156", new Serializable[] { name });
            }
            params.put(name, value);
          }
        }
        // The shared create checks run before the approver checks, and both see the same unwrapped
        // params.
        performCreateUserCommonValidations(orchestration, params, entityType);
        
        performCreateUserApproverUpdateValidations(orchestration, params, entityType);
      }
      catch (UserManagerException e)
      {
        // A UserManagerException from either check is rethrown as a validation failure
        // IAM-3050027, using its cause when there is one.
        throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027", new Serializable[0]);
      }
      // This is reached only for CREATE, and only when validation did not throw.
      setStatusBasedonStartDate(orchestration, false);
    }
    Utils.logOrchestration(orchestration, "CreateUserValidationHandler");
    
    LoggerHolder.LOGGER.exiting(getClass().getName(), "Outside Create User Validatation");
  }
}
