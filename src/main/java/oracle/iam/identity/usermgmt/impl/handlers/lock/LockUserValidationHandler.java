/*
 * Checks that users may be locked before a LOCK event runs. Each target key must exist, must
 * differ from the logged-in user's key, and must not belong to a user whose status is the deleted
 * value. The single form turns a UserManagerException from these checks into a
 * ValidationFailedException with code IAM-3050027. The bulk form checks every id, collects the
 * failing ones and throws one IAM-3050048 failure at the end. Operations other than LOCK pass
 * without checks.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class LockUserValidationHandler implements ValidationHandler
{

	
	
	
	public void validate(long processid, long eventid,Orchestration orchestration) throws ValidationException, ValidationFailedException {
		
		LockUserLog.LOGGER.entering(this.getClass().getName(), "validate", new Object[]{processid, eventid, orchestration});
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		
		if (operation.equals("LOCK")) 
		{
				LockUserLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType  + "; operation = " + operation + "; entityid = " + entityId);
				try 
				{
					validateLock(entityId);
				} 
				catch (UserManagerException e) 
				{
					LockUserLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate","IAM-3050027", e);
					// Only the original exception's message is kept; its code is replaced by
					// IAM-3050027.
					ValidationFailedException vfe = new ValidationFailedException(e.getMessage());
					vfe.setErrorCode("IAM-3050027");
					throw vfe;
				}
		}
		LockUserLog.LOGGER.exiting(this.getClass().getName(), "validate");
	}
	

	/**
	 * The checks run in order, so a missing key is reported before any user lookup. A missing key
	 * or a deleted user raises UserManagerException.
	 */
	private void validateLock(String entityId) throws UserManagerException{
		LockUserLog.LOGGER.entering(this.getClass().getName(), "validate",  new Object[] { entityId });
		UserSearch search = new UserSearch();
		if (!search.isUserKeyExist(entityId)) 
		{
			LockUserLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validateLock","IAM-3050006", new Object[] { entityId });
			UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050006",new Object[] { entityId }));
			ume.setErrorCode("IAM-3050006");
			ume.setParameters(new String [] {entityId});
			throw ume;
		}
		
		String loggedUser = ContextManager.getOIMUser();
		// The key is read from the session's user preferences; when it is absent, the self-lock
		// check is skipped.
		String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		// the logged-in user may not lock their own account
		if(loggedUserKey!=null && loggedUserKey.equals(entityId)) {
				LockUserLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validateLock","IAM-3050138",new Object[] { loggedUser });
				throw UserManagerUtils.createValidationFailedException("IAM-3050138", new Object[]{loggedUser});
		}
		
		
		// Only these four attributes are fetched, which covers the login name used in messages and
		// the status test.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());

		Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
		// String.valueOf yields "null" when the login attribute is missing, so the messages still
		// format.
		String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
		LockUserLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "validateLock","user = " + user);

	
		// Status is compared case-insensitively with the deleted value; any other status passes,
		// including one for a user who is already locked.
		if (user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()).toString().equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) 
		{
			LockUserLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"validateLock", "IAM-3050099",new Object[] { userId});
			UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050099",new Object[] { userId }));
			ume.setErrorCode("IAM-3050099");
			ume.setParameters(new String [] {userId});
			throw ume;
		}
		
		LockUserLog.LOGGER.exiting(this.getClass().getName(), "validateLock");
	}
	
	
	@Override
	public void initialize(HashMap<String, String> args) {
		
	}
	
	public void validate(long processId, long eventId,	BulkOrchestration orchestration) throws ValidationException, ValidationFailedException 
	{
			String operation = orchestration.getOperation();
			OrchestrationTarget target = orchestration.getTarget();
			target.getType();
			String[] entityIds = target.getAllEntityId();
			String message = LRB.DEFAULT.getString("IAM-3050048");
			boolean flag = false;
			
			
			if (UserManagerConstants.Operations.LOCK.toString().equals(operation)) 
			{
					// Each id is checked even after an earlier failure, so the message names every
					// failing id.
					for (int i = 0; i < entityIds.length; i++) {

						try 
						{
							validateLock(entityIds[i]);
						} catch (UserManagerException e) 
						{
							// Failed ids are appended after the IAM-3050048 text: if ids 5 and 9
							// fail, the message ends in "5,9,". The individual reasons are
							// dropped.
							message = message + entityIds[i]+",";
							flag = true;
						}
					}// end for
					
					
					if (flag) 
					{
						ValidationFailedException e = new ValidationFailedException(message);
						e.setErrorCode("IAM-3050048");
						throw e;
					}
			}		
	}

}
