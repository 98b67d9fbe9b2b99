/*
 * Keeps user logins in OIA in step with login changes after a modify, and applies only when
 * OIAUtils reports OIA as integrated. The single path renames from the login in the
 * pre-modification identity kept in inter-event data to the submitted login. The bulk path reads
 * old and new identity arrays from inter-event data and renames each user whose new state has a
 * login. Rename failures are logged and never fail the event, and compensate does nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.OIAUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * 
 * Post processor associate with modify user entity event.
 */
public class ModifyUserSyncOIAPostProcessHandler implements PostProcessHandler, ConditionalEventHandler{

	/**
	 * Inter-event key for the pre-modification state: cast to one Identity on the single path and
	 * to an Identity array on the bulk path.
	 */
	private static final String CURRENT_USER_STATE = "CURRENT_USER";
	
	/**
	 * Inter-event key for the post-modification identities, read only on the bulk path.
	 */
	private static final String NEW_USER_STATE = "NEW_USER_STATE";
	
	/**
	 * Cannot be cancelled once called.
	 * @return always false
	 */
	@Override
    public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

    /**
	 * No Compensation implemented.
	 */
	@Override
    public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	/**
	 * If it is a modify operation 
	 * and the user login attribute is changed,
	 * then rename the user login in OIA.
	 * -Else does nothing.
	 */
	@Override
    public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		String newUserLogin = null;
		String oldUserLogin = null;
		
		OrchestrationTarget target = orchestration.getTarget();
		target.getType();
		String operation = orchestration.getOperation();
		
		EventResult eventResult = new EventResult();
		//only for modify
		if(operation.equalsIgnoreCase("Modify")){
			HashMap<String,Serializable> contextParams = orchestration.getParameters();
			//only when the user login is changing.
			if(contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()) != null){ 
				//get old user's login and new user's login
				newUserLogin = (String)contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				// The old identity comes from inter-event data; the rename is attempted whenever a
				// login was submitted, including when it equals the old login.
				Identity oldUser = (Identity)getOldUserStates(orchestration);
				oldUserLogin = (String)oldUser.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				
				// A failure in the rename is logged and swallowed, so the event still returns its
				// empty result.
				try{
					//rename the old login to the new one in OIA
					OIAUtils oiaUtils = new OIAUtils();
					oiaUtils.renameUserLogin(oldUserLogin, newUserLogin);
				}catch(Exception e){
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "execute",  "IAM-3050206" , e );
				}				
			}
		}
		return eventResult;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.PostProcessHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@SuppressWarnings("unchecked")
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration bulkOrch) {
		Map<String, Object> oldUserStateMap = null;
		Map<String, Object> newUserStateMap = null;
		String[] userKeys = null;
		Identity[] oldUserStates = null;
		Identity[] newUserStates = null;
		// The old and new state arrays are read in step with the target ids: element i belongs to
		// userKeys[i].
		userKeys = bulkOrch.getTarget().getAllEntityId();
		oldUserStates = (Identity[])getOldUserStates(bulkOrch);
		newUserStates = (Identity[])getNewUserStates(bulkOrch);
		for (int i=0; i<userKeys.length; i++) {
			try {
				String userKey = userKeys[i];
				Identity oldUserState = null;
				Identity newUserState = null;
				// Fresh empty maps each round make a missing state read as no login, rather than
				// reusing the previous user's values.
				oldUserStateMap = new HashMap<String,Object>();
				newUserStateMap = new HashMap<String,Object>();
				// Attributes are read from the identity returned by Utils.getNonMLSIdentity, not
				// from the stored one directly.
				oldUserState = (oldUserStates != null) ? Utils.getNonMLSIdentity(oldUserStates[i]) : null;
				
				if (oldUserState != null)
					oldUserStateMap = oldUserState.getAttributes();
				
				newUserState = (newUserStates != null) ? Utils.getNonMLSIdentity(newUserStates[i]) : null;
				if (newUserState != null)
				  newUserStateMap = newUserState.getAttributes();
				String newUserLogin = (String)newUserStateMap.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			// Renames only when the new state carries a login; the old login may be null when no
			// old state was recorded, and is passed on as is.
			if (newUserLogin != null) {
					String oldUserLogin = (String)oldUserStateMap.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
					OIAUtils oiaUtils = new OIAUtils();
					oiaUtils.renameUserLogin(oldUserLogin, newUserLogin);					
				}				
			} catch (Exception e) {
				// Failures are caught per user, so one failed rename is logged and the loop moves
				// on to the next user.
				Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "bulkExecute",  "IAM-3050206" , e );
			}
		}
		return new BulkEventResult();
	}

	/**
	 * not required.
	 */
	@Override
    public void initialize(HashMap<String, String> parameters) {

	}

	/**
	 * Condition the post handler on whether OIA is integrated.
	 */
	@Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {		
		// Applicability depends only on OIA integration; nothing about the event itself is
		// inspected.
		return OIAUtils.isOIAIntegrated();
	}
	
	/**
	 * Returns the current user state(s) from the orchestration inter event data.
	 */
	private Object getOldUserStates(AbstractGenericOrchestration orchestration){
		// Yields null when there is no inter-event data or no entry under CURRENT_USER.
		Object oldUserStates =  null;	
		HashMap<String,Serializable> interEventData  = orchestration.getInterEventData();
		if(interEventData != null)
			oldUserStates = interEventData.get(CURRENT_USER_STATE);
		return oldUserStates;
	}
	/**
	 * Same lookup under NEW_USER_STATE; a null result makes the bulk loop treat every new state as
	 * absent.
	 */
	private Object getNewUserStates(AbstractGenericOrchestration orchestration){
		Object newUserStates =  null;	
		HashMap<String,Serializable> interEventData  = orchestration.getInterEventData();
		if(interEventData != null)
			newUserStates = interEventData.get(NEW_USER_STATE);
		return newUserStates;
	}

}
