/*
 * Keeps the LDAP password in step with a password reset, as a pre-process handler. execute takes
 * the new password from the orchestration parameters, decrypts it, turns the other changed
 * attributes into LDAP-named controls and calls LDAPUserHandlerUtil.resetPassword. compensate
 * reverts LDAP to the encrypted password still stored on the user record, along with its
 * change-at-next-logon flag and expiry date. Both skip OOTB users, pass EventFailedException
 * through as is and wrap any other exception. Both also turn a FAILURE result into an
 * EventFailedException.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class UserResetPasswordLDAPHandler 
	extends UserActionLDAPHandler 
	implements PreProcessHandler, ConditionalEventHandler 
{
	public void initialize(HashMap<String, String> parameters) {
	}
	/**
	 * Only the superclass test decides applicability; unlike the modify pre-process handler, a
	 * reconciliation context is not excluded here.
	 */
	@Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        if (!super.isApplicable(orchestration))
            return false;

        return true;
    }

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "compensate";
		UserHandlerLogger.LOGGER.entering(getClass().getName(),	"Inside reset password User LDAP compensate", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
		EntityManager mgr = (EntityManager)Platform.getService(EntityManager.class);
        OrchestrationTarget target = orchestration.getTarget();
        String entityId = target.getEntityId();
        
        DataProviderResetPasswordResult result = null;
        try{
        	UserHandlerLogger.LOGGER.fine("Looking for user with key " + entityId);
        	// A missing user cannot have its password restored, so the method logs IAM-3010001 and
        	// fails with IAM-3010022.
        	Entity userEntity = mgr.findEntity("User", entityId);
        	if (userEntity == null) {
				// user is not found! we can not reset the password in LDAP
        		UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010001", entityId);
				throw LDAPSyncUtil.createEventFailedException( METHOD_NAME, "IAM-3010022" );
			}
          
        	// We have user, he might be a OOTB user. In this case, no password sync is done to LDAP.
        	if (LDAPUserHandlerUtil.isOOTBUser(entityId))
        		return;
        	
        	HashMap<String, Object> controls = new HashMap<String, Object>();
            // Controls come from the user's stored change-at-next-logon flag and password expiry
            // date, so the restored password carries the same policy state.
            controls.put("orclpwdchangerequired", userEntity.getAttribute("usr_change_pwd_at_next_logon"));
            controls.put("orclPwdExpirationDate", userEntity.getAttribute("usr_pwd_expire_date"));
            
            // The stored usr_password is encrypted and is decrypted on the next step before being
            // written to LDAP.
            String encpassword = userEntity.getAttribute("usr_password").toString();
            
            char[] oldPassword = CryptoUtil.getDecryptedPassword(encpassword, null);
            
            // Reset the LDAP password to the one stored in the user database.
            result = LDAPUserHandlerUtil.resetPassword(entityId, String.valueOf(oldPassword), controls);
            UserHandlerLogger.LOGGER.fine("User password compensated in LDAP");
        } catch (EventFailedException e) {
        	// Failures already built inside the try, such as the missing-user one, pass through
        	// without being rewrapped by the generic catch below.
        	throw e;
		} catch (Exception e) {
			UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022",e);
			// entityId was read before the try; when it is set the message is IAM-3010029,
			// otherwise IAM-3010022.
			if(entityId != null)
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010029", new Object[]{entityId});
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010022");
		}
        // A null result is treated as success; only a FAILURE status fails compensation, and it
        // carries the provider's error.
        if (result != null) {
            if (result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
                throw new EventFailedException(result.getError());
            }
        }
        UserHandlerLogger.LOGGER.exiting(getClass().getName(), "Outside reset password LDAP User compensate");
	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		UserHandlerLogger.LOGGER.entering(getClass().getName(), "Inside reset password User LDAP  execute", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
		DataProviderResetPasswordResult result = null;
        try
        {
        	// Obtain the target entity in orchestration
            OrchestrationTarget target = orchestration.getTarget();
            String entityId = target.getEntityId();
            EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
            HashMap<String, Object> controls = new HashMap<String, Object>();
            HashMap<String, Serializable> orchParams = orchestration.getParameters();
            if(orchParams != null) {
            	// Map the other attributes available from OIM to LDAP
                Map<String, String> attrMap = entityMgr.mapEntityAttributes("LDAPUser", orchParams.keySet());
                // attrMap keys are the parameter names looked up in orchParams, and its values are
                // the LDAP names used as control keys.
                for(String name : attrMap.keySet()) {
                	Object value = orchParams.get(name);
                	if(value instanceof ContextAware)
                		value = ((ContextAware) value).getObjectValue();
                	// Null values are dropped, and usr_password is excluded because the password
                	// is passed to resetPassword separately.
                	if(value != null)
                		if(!name.equals("usr_password"))
                			controls.put(attrMap.get(name), value);
                }
            }
            // The OOTB check comes after the controls are built; those users get an empty
            // EventResult with no LDAP call.
            String newPassword = "";
            // OOTB users are not synced to LDAP.
            if (LDAPUserHandlerUtil.isOOTBUser(entityId))
    			return new EventResult();
            // The password parameter may arrive wrapped as a ContextAwareString or as a plain
            // String; either way it holds encrypted text.
            if(orchParams.get("usr_password") instanceof ContextAware)
                newPassword = (String) ((ContextAwareString) orchParams.get("usr_password")).getObjectValue();
            else
                newPassword = (String) orchParams.get("usr_password");
            char[] decryptedPassword = CryptoUtil.getDecryptedPassword(newPassword, null);
            result = LDAPUserHandlerUtil.resetPassword(entityId, String.valueOf(decryptedPassword), controls);
        } catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception is printed, logged as IAM-3010003, then wrapped: IAM-3010030
			// with the target's entity ID, or IAM-3010003 when there is none.
			e.printStackTrace();
			UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(),
					METHOD_NAME, "IAM-3010003", e);
			String entityId = orchestration.getTarget().getEntityId();
			if (entityId != null) {
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010030", new Object[] { entityId });
			}
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
        if (result != null) {
			if (result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
				
				// Run diagnostics when enabled
				String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");

				// Diagnostics run only when the system property OIM.DiagnosticEnabled equals TRUE
				// in any letter case. They validate object classes for the target user, and the
				// failure is still thrown afterwards.
				if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
					LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
					diagnostics.objectClassValidation(orchestration.getTarget().getEntityId());
				}
				
				throw new EventFailedException(result.getError());
			}
		}
		UserHandlerLogger.LOGGER.exiting(getClass().getName(), "Outside reset password LDAP User execute");
		return new EventResult();
	}
	
	/**
	 * Bulk orchestrations are not handled here; null is returned.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}
}
