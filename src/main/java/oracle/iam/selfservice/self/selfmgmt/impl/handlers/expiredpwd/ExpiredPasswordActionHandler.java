/*
 * Handles the self-service expired password operation. For SELFEXPIREDPWD it maps the
 * orchestration parameters onto User entity attributes and takes the new password out of them. It
 * then clears the expired flag and, unless a new expiry date is supplied, also clears the expiry
 * and warning dates. Finally it resets the password through the User entity's ResetPasswordable
 * capability. Any other operation does no work, and neither do the bulk, cancel, compensate and
 * initialize paths.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.selfservice.exception.AuthSelfServiceException;

public class ExpiredPasswordActionHandler implements ActionHandler {
    @Override
    public  ContextAware execute(final long processId,final long eventId, final Orchestration orchestration) {
        try {
        	Map<String,String> attrMap;
        	Object value;
            OrchestrationTarget target = orchestration.getTarget();
            target.getType();
            String usrKey = target.getEntityId();
            String operation = orchestration.getOperation();
            ContextAware retObj = null;
            EntityManager entityMgr = Platform.getService(EntityManager.class);

        	// Matched case-insensitively, so "selfExpiredPwd" also proceeds; a null operation
        	// throws here and surfaces as EventFailedException.
        	if (operation.equalsIgnoreCase("SELFEXPIREDPWD")) {
           		Map<String, Object> params = new HashMap<String, Object>();
            	HashMap<String, Serializable> contextParams = orchestration.getParameters();
            	if (contextParams != null) {
                	// Keys with no User attribute mapping get null from attrMap and are dropped in
                	// the loop below.
                	attrMap = entityMgr.mapEntityAttributes("User", contextParams.keySet());
                	for (String parameterKey : contextParams.keySet()) {
                    	value = contextParams.get(parameterKey);
                    	if (value instanceof ContextAware) {
                        	value = ((ContextAware)(value)).getObjectValue();
                    	}
                    	if (attrMap.get(parameterKey) != null) {
                        	params.put(attrMap.get(parameterKey), value);
                    	}
                	}
            	}
            	// Removed so the password goes only as the separate resetPassword argument; a
            	// non-String value fails the cast and ends as EventFailedException.
            	String password = (String) params.remove("usr_password");
            	params.put("usr_pwd_expired", "");
            	// clear the expiration and warning dates unless a new expiration date is supplied
            	if(!params.containsKey("usr_pwd_expire_date")) {
                	params.put("usr_pwd_expire_date", "");
                	params.put("usr_pwd_warn_date", "");
            	}
           		try {
                	ResetPasswordable resetPassword = ((ResetPasswordable)entityMgr.getEntityCapability("User",ResetPasswordable.class));
                	// Runs synchronously, so the reset has finished before the latest identity is
                	// added to the inter-event data.
                	resetPassword.resetPassword(usrKey, password, DataProvider.OperationMode.SYNCHRONUS, (HashMap<String,Object>)params);
                	UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
           		} catch (Exception e) {
                	// This wrapper is caught by the outer block, which rethrows only its message
                	// as EventFailedException.
                	throw new AuthSelfServiceException(e.getMessage(), e);
           		}
        	}
		 	return null;
        }
		catch (Exception e) {
            throw new EventFailedException(e.getMessage());
        }
    }
   
	@Override
    public BulkResult execute(final long processId, final long eventId, final BulkOrchestration orch) {
		// Bulk orchestrations are not processed; null is returned.
		return null;
    }

	@Override
	public boolean cancel(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {
		// Cancellation is not supported.
		return false;
	}

	@Override
	public void compensate(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {
 	}

	@Override
	public void initialize(final HashMap<String, String> config) {
 	}
}
