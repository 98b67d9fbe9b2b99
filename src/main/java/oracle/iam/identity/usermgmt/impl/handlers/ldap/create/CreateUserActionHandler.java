/*
 * Creates a user entity for a CREATE orchestration. It copies the orchestration parameters into an
 * attribute map, decrypting the password and turning Status into "1" or "0". When reservation is
 * enabled, it can take a reserved entity id from a reservation record tied to the current request.
 * It then calls EntityManager.createEntity, links the home organization, and writes the new id
 * back into the orchestration, its target and the orchestration engine. Any other operation
 * returns null.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class CreateUserActionHandler extends UserActionHandler
{

    public CreateUserActionHandler()
    {
    }
    
    @Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration)
    {

    	Log.LOGGER.entering(this.getClass().getName(),"Inside Create user action handler execute",new Object[] {processId,eventId});
        
		final String METHOD_NAME = "execute";
        OrchestrationTarget target = null;
        try
        {
            target = orchestration.getTarget();
            target.getType();
			String operation = orchestration.getOperation();
            ContextAware retObj = null;
			
			// An initiator that is missing or empty counts as "Admin". Only the value "Self"
			// changes behaviour below, by removing the challenge answers.
			String initiator = (String)ContextManager.getValue("createuserinitiator");
			if (initiator == null || initiator.equals(""))
				initiator = "Admin";

			// common for normal and self create user			
			if (!operation.equalsIgnoreCase("CREATE")) 
				return null;
			
            HashMap<String, Object> params = null;

            @SuppressWarnings("unchecked")
            HashMap<String, Serializable> contextParams = (HashMap<String, Serializable>) orchestration.getParameters();

            // When the orchestration has no parameters, params stays null.
            if (contextParams != null)
            {
            	params = new HashMap<String, Object>();
                for (String name : contextParams.keySet())
                {

                	Object value = contextParams.get(name);
                	// ContextAware values are unwrapped to their plain object. The FAOpData and
                	// Roles entries are then skipped, so only attribute values reach createEntity.
                	if (value instanceof ContextAware)
            			value = ((ContextAware) value).getObjectValue();
                    // pick only attribute type, ignore rest metadata like faop, roles
                    if (!"FAOpData".equals(name) && !"Roles".equals(name))
                    {
                        // The password key is matched ignoring case but is always stored as
                        // "usr_password". Its value is decrypted from its string form, and the
                        // resulting char array becomes a String.
                        if (name.equalsIgnoreCase("usr_password")
                                        && value != null) // incoming is the encrypted password
                        {
                            String encryptedPassword = value.toString();
                            char[] password;
                            try
                            {
                                password = CryptoUtil.getDecryptedPassword(encryptedPassword, null);
                            }
                            catch (CryptoException e)
                            {
                            	Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", e.getMessage());
                            	// A decryption failure is logged and surfaces as IAM-3050196.
                            	throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050196");
                            }
                            params.put("usr_password",
                                            String.valueOf(password));
                        }
                        else if (name.equalsIgnoreCase("Status")
                                        && value != null)
                        {
                            String status = value.toString();
                            // Status becomes "1" only when it equals the active-status id,
                            // ignoring case; any other non-null value becomes "0". A null Status
                            // falls to the else branch and is copied as null.
                            if (status.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()))
                                params.put("Status", "1");
                            else
                                params.put("Status", "0");
                        }
                        else
                            params.put(name, value);
                    }
                }
            }
			
			// Challenge answers are taken out of params only for a "Self" initiator, so they are
			// not sent to createEntity.
			Object challengeQ = null;
			// Challenge questions are not passed to createEntity
			
			if (initiator.equals("Self") && params != null && params.containsKey("Challenge Questions Answers"))
				challengeQ = params.remove("Challenge Questions Answers");
		
            Entity result = null;    
            EntityManager entityMgr;
			boolean userReserved = false;
			String reservedGuid = null;
			
			// Reservation is used only in a REQUEST context whose system property
			// XL.IsUsrAttribReservEnabled is "true", ignoring case. In that case a missing
			// reserved GUID fails the event with IAM-3050198.
			if (ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST)
            {
				SystemConfigurationService sysConfig = Platform.getService(SystemConfigurationService.class);
				SystemProperty property = sysConfig.getSystemProperty("XL.IsUsrAttribReservEnabled");
				String propValue = property.getPtyValue();
				
				if (propValue.equalsIgnoreCase("true"))
				{	   		   		
					reservedGuid = getReservedGUID();
					if (reservedGuid == null)
						throw Utils.createEventFailedException(METHOD_NAME, "IAM-3050198");
					else 
						userReserved = true;
				}
			}
                        
            entityMgr = Platform.getService(EntityManager.class);
            // The LDAP user container is built from params before being added to params under
            // "container".
            LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, params);
            params.put("container", container);            
            HashMap<String, Object> controls = new HashMap<String, Object>();
            // The controls map and the original orchestration parameters are both handed to
            // Utils.updateOrchWithPwdAttr before creation.
            Utils.updateOrchWithPwdAttr(contextParams, controls);
			
			if (userReserved)
			{
				// A reserved GUID reaches the entity manager only as the "reservedentityid"
				// control. Apart from that, both branches make the same createEntity call.
				controls.put("reservedentityid", reservedGuid);
				result = entityMgr.createEntity("User", params, controls);
			}
			else
				result = entityMgr.createEntity("User", params, controls);

			// The new user id is linked to the organization value held in params, converted with
			// toString.
			OrgMgrUtil.addHomeOrgRelationForUser(result.getID(), params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()).toString());
				

            if (result != null)
            {
                // The new id is published as the usr_key parameter, the target entity id,
                // inter-event data and the target user ids, so later handlers can find the created
                // user.
                orchestration.addParameter("usr_key", new ContextAwareString(result.getID()));
                target.setEntityId(result.getID());
                UserManagerUtils.addLatestIdentityToInterEventData(orchestration, result.getID());
                retObj = new ContextAwareString(result.getID());
				orchestration.setTargetUserIds(new String[]
                {
                   result.getID()
                });
                // Only a positive processId also registers the new user with the orchestration
                // engine for that process.
                if (processId > 0L)
                {
                    OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
                    orchEngine.populateOrchTargetUsers(processId, new String[]
                    {
                       result.getID()
                    });
                }
            }
			Log.LOGGER.exiting(this.getClass().getName(), "execute",new Object[] {retObj});
            return retObj;
        }

		catch (UnknownAttributeException e)
        {
			Log.LOGGER.log(Level.SEVERE, "IAM-3050009", e);
			// An unknown attribute fails the event with IAM-3050009, using the root cause when
			// there is one.
			throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050009");
        }
        catch (EventFailedException e)
        {
            // Event-failed exceptions from inner steps, such as IAM-3050196 or IAM-3050198, are
            // rethrown unchanged. Otherwise the general handler below would re-wrap them as
            // IAM-3051103.
            throw e;
        }
        catch (Exception e)
        {
            Log.LOGGER.log(Level.SEVERE, "IAM-3051103", e);
            String errorCode = "IAM-3051103";
            throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, errorCode);
        }
    }
	
	/**
	 * Looks up the reserved LDAP id for the current request. It reads the "requestData" map from
	 * the context, takes its "requestId", and queries for a UserAttributeReservationRecord with
	 * that request id and attribute name "ldapReservedId". It returns null when there is no
	 * request data or no matching record.
	 */
	private String getReservedGUID()
	{		
		Session session = Platform.getToplinkSession();				
        HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");
		HashMap<String, String> contextParams = null;        

		if (requestContext != null)
        {
			contextParams = new HashMap<String, String>();            
			// Each ContextAware value is unwrapped and cast to String.
			for (String name : requestContext.keySet())
				contextParams.put(name, (String) requestContext.get(name).getObjectValue());            
        }
		
		String requestID = null;
		
		if (contextParams != null)
		{
			requestID = contextParams.get("requestId");
			
			ExpressionBuilder builder = new ExpressionBuilder();				   		   		   						
		
			Expression expression = builder.get("requestId").equal(requestID);										
			expression = expression.and(builder.get("attributeName").equal("ldapReservedId"));
					
			// readObject returns a single matching record, or null when none matches.
			UserAttributeReservationRecord reservedRecord = (UserAttributeReservationRecord)
																	session.readObject(UserAttributeReservationRecord.class, expression);
								
			if (reservedRecord != null)			
				return reservedRecord.getReservedValue();			
		}
		else
			return null;
	
	
	return null;
	}
	
}
