/*
 * Generates a random password for each user in a bulk create, stores it encrypted in the usr
 * table, and can notify the users. isApplicable accepts reconciliation when SSO is off, and bulk
 * load when password generation is enabled in context and SSO is off. It also records the context
 * in two instance fields that the bulk execute later reads. For that reason isApplicable must run
 * on the same instance before execute. The password updates run in a new transaction, and
 * notifications are sent only after it returns.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.domain.repository.UserRepository;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReconUserPasswordHandler implements PostProcessHandler,ConditionalEventHandler{

	/**
	 * Set by isApplicable and read by execute to choose which switch controls notifications.
	 */
	boolean isContextBulkload = false;
	boolean sendNotificationForBulkload = false;

	@Override
	public void initialize(HashMap<String, String> params) {
		
	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orch) {

		
		// Reset on each call so values from an earlier orchestration do not carry over.
		isContextBulkload = false;
		sendNotificationForBulkload = false;
		if((ContextManager.getContextType() == ContextManager.ContextTypes.RECON) && !isSSOEnabled()){
			return true;
		}
		else if((ContextManager.getContextType() == ContextManager.ContextTypes.BULKLOAD) 
				&& ((Boolean)ContextManager.getValue("ENABLE_PWD_GENERATION")) 
				&& !isSSOEnabled()){
			isContextBulkload = true;
			// For bulk load, notifications follow the context flag "ENABLE_NOTIFICATION" rather
			// than the system property used for reconciliation.
			sendNotificationForBulkload = (Boolean)ContextManager.getValue("ENABLE_NOTIFICATION");
			return true;
		}
		return false;
		
	}
	
	private boolean isSSOEnabled() {
		Configuration config = Platform.getConfiguration();
		return config.getSSOConfig().isSsoEnabled();
	    }

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orch) {
		return false;
	}

	/**
	 * Does nothing, so a failed event leaves any committed passwords in place.
	 */
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orch) {
		
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orch) {
		return new EventResult();
	}

	/**
	 * Passwords are reset first. Notifications then depend on context: the bulk-load flag in
	 * BULKLOAD, and the "Recon.SEND_NOTIFICATION" property otherwise, which counts only when it
	 * reads "true" in any letter case.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orch) {
		PasswordMgmtService service = (PasswordMgmtService)Platform.getService(PasswordMgmtService.class);
		List<NotificationEvent> events = resetPassword(processId, eventId, orch, service); 
		
		boolean sendNotificationForRecon = new Boolean(Sys.getProperty("Recon.SEND_NOTIFICATION"));
		
		if (!events.isEmpty()){
			if(isContextBulkload){
				if(sendNotificationForBulkload){
					sendNotificationForResetPassword(events);
				}
			}
			else {
				if(sendNotificationForRecon){
					sendNotificationForResetPassword(events);
				}
			}
			
		}
		    
		return new BulkEventResult();
		
	}

	/**
	 * Returns one notification per user whose status is not "Disabled". All password updates
	 * commit together, separate from the caller's transaction.
	 */
	private List<NotificationEvent> resetPassword(final long processId, final long eventId, final BulkOrchestration orch, final PasswordMgmtService service) {
		final HashMap<String, Serializable>[] params = orch.getBulkParameters();
		// The inter-event data entry "NEW_USER_STATE" holds identities aligned by index with the
		// bulk parameters, and they are read for each user's status.
		final HashMap<String, Serializable> ieData = orch.getInterEventData();
		
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		return  (List<NotificationEvent>) txManager.execute(new OIMTransactionCallback<List<NotificationEvent>>(){

		    public List<NotificationEvent> process(
					   TransactionStatus txStatus) throws Throwable {
			Connection con = null;
			PreparedStatement stmt = null;
			List<NotificationEvent> events = new ArrayList<NotificationEvent>(0);
			Identity[] identities = null;
			if(null != ieData){
				identities = (Identity[]) ieData.get("NEW_USER_STATE");
			}
			
			try {
			    con = Platform.getOperationalDS().getConnection();
			    // The row is matched by upper-casing the login parameter, so a mixed-case login
			    // finds its upper-case USR_LOGIN value.
			    stmt = con.prepareStatement("update usr set USR_PASSWORD=? where USR_LOGIN=UPPER(?)");
			    
			    for (int i = 0; i < params.length; i++) {
				HashMap<String, Serializable> orchParam = params[i];
				Identity identity = identities[i];
				
				UserRepository userRepository = new DBUserRepository();
				RandomPasswordGenerator randomPasswordGenerator = 
				    (RandomPasswordGenerator)Platform.getBean(RandomPasswordGenerator.class);
				
				String login = (String)orchParam.get("User Login");
				// User and manager details are looked up by login. They feed both the password
				// generator and the notification.
				UserInfo usrInfo = userRepository.getUserAndManagerInfo(login);
				
				// The plain password is kept only for the notification. The database and the
				// parameters get the value encrypted with "DBSecretKey".
				String generatedPassword = new String(randomPasswordGenerator.generatePassword(Utils.getUser(usrInfo)));
				String encryptedPassword = CryptoUtil.encrypt(generatedPassword, "DBSecretKey");
				
				// Other handlers reading the parameters see the encrypted password, not the plain
				// one.
				orchParam.put("usr_password", encryptedPassword);
				stmt.setObject(1, encryptedPassword);
				
				stmt.setString(2, login);
				stmt.addBatch();
				
				String status = (String)identity.getAttribute("Status");
				// A user whose status is exactly "Disabled" still gets a new password but no
				// notification. A null status counts as not disabled.
				if (null == status || !"Disabled".equals(status)) {
				    events.add(createNotificationEvent(usrInfo, generatedPassword));
				}
			    }
			    
			    // All rows are updated in one batch. A failure here rolls back every row and no
			    // notifications are returned.
			    stmt.executeBatch();
			    
			    ReconLog.LOGGER.log(Level.INFO, "IAM-5010000","ReconResetPassword ProcessId::" + processId + " EventId::" + eventId + " Bulk Orch params ::" + Arrays.asList(params));
			    
			} catch (Exception e) {
			    // Rolls back the batch and rethrows as EventFailedException. Since compensate does
			    // nothing, nothing else is undone.
			    txStatus.setRollbackOnly();
			    ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", "ReconResetPassword OrcId=" + processId + " eventId=" + eventId + " failed ::" + e.getMessage());
			    ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			    throw new EventFailedException(processId, "IAM-5010000", e.getMessage(),
							   "eventId=" + eventId, getClass().getName(), e);
			} finally {
			    
			    // Each close has its own try so a failed statement close still lets the connection
			    // close.
			    if (null != stmt) {
				try {
				    stmt.close();
				} catch (SQLException sqle) {
				}
			    }
			    
			    if (null != con) {
				try {
				    con.close();
				}
				catch (SQLException sqle) {
				}
			    }
			}
				
			return events;
		    }
		    
		});
		
		
	}

	/**
	 * Recipients are the user's login plus the manager's login when present. The template data
	 * includes the plain generated password alongside names, keys and email addresses.
	 */
	private NotificationEvent createNotificationEvent(UserInfo usrInfo, String generatedPassword) {
	    NotificationEvent event = new NotificationEvent();
	    
	    event.setTemplateName("GeneratedPasswordNotification");
	    event.setSender(null);
	    
	    String userEmailID = usrInfo.getUserEmailID();
	    String managerEmailID = usrInfo.getManagerEmailID();
	    
	    String userID = usrInfo.getLoginID();
	    String managerID = usrInfo.getManagerLoginID();
	    
	    if(managerID != null) {
		event.setUserIds(new String[] {userID,managerID});
	    } else {
		event.setUserIds(new String[] {userID});
	    }
	    
	    HashMap<String,Object> notificationData = new HashMap<String,Object>();
	    notificationData.put("firstName", usrInfo.getFirstName());
	    notificationData.put("lastName", usrInfo.getLastName());
	    notificationData.put("userLoginId", usrInfo.getLoginID());
	    notificationData.put("user", usrInfo.getUserKey());
	    notificationData.put("userManagerLoginId", usrInfo.getManagerLoginID());
	    notificationData.put("password", generatedPassword);
	    notificationData.put("userEmail", userEmailID);
	    notificationData.put("userManagerEmail", managerEmailID);
	    
	    event.setParams(notificationData);
	    
	    return event;
	    
	}

	/**
	 * A single try covers the loop, so the first failed notify skips the remaining events. The
	 * failure is only logged.
	 */
	private void sendNotificationForResetPassword(List<NotificationEvent> events) {
		NotificationService notificationService = Platform.getService(NotificationService.class);
		try {
		    for(NotificationEvent event: events)
			notificationService.notify(event);
		} catch (Exception e) {
		    ReconLog.LOGGER.log(Level.SEVERE, "Sending Reset Password Notification is not successful ");
		}
	}
	
     
    }
