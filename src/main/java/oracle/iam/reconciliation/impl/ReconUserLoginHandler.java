/*
 * Generates user logins during reconciliation and bulk-load user creation, after the users already
 * exist. The bulk execute path first calls generateLogin. That method creates a login for every
 * bulk entry that has no "User Login" and writes it to the usr table in its own new transaction.
 * It also writes the login back into the bulk parameters. Afterwards, execute may send one
 * notification per generated login and, in reconciliation context only, audits the login change.
 * The audit step reads the logins that generateLogin stored in the parameters, so the order of the
 * steps matters. A login-generation failure triggers compensation through ReconFailedHandler
 * before the failure is rethrown.
 */
package oracle.iam.reconciliation.impl;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcUSR;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserNameGenerationUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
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
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReconUserLoginHandler implements PostProcessHandler, ConditionalEventHandler {

    /**
     * Returns false and takes no action, so this handler does nothing on cancellation.
     */
    @Override
    public boolean cancel(long processId, long eventId,
			  AbstractGenericOrchestration orch) {
	return false;
    }

    /**
     * Delegates rollback work to ReconFailedHandler and picks its bulk or single overload by the
     * orchestration's runtime type. It is also called directly from the bulk execute when login
     * generation fails.
     */
    @Override
    public void compensate(long processId, long eventId,
			   AbstractGenericOrchestration orch) {
	ReconFailedHandler handler = new ReconFailedHandler();
	if (orch instanceof BulkOrchestration)
	    handler.execute(processId, eventId, (BulkOrchestration) orch);
	else
	    handler.execute(processId, eventId, (Orchestration) orch);
    }

    /**
     * Single-entity orchestrations get an empty result, so logins are generated only on the bulk
     * path.
     */
    @Override
    public EventResult execute(long processId, long eventId,
			       Orchestration orch) {
	return new EventResult();
    }

    /**
     * Runs in this order: generate and persist logins, optionally notify, then audit in RECON
     * context. An empty BulkEventResult is returned whether or not any login was generated.
     */
    @Override
    public BulkEventResult execute(long processId, long eventId,
				   BulkOrchestration orch) {
	HashMap<String, String> map;

	try {
	    map = generateLogin(processId, eventId, orch);
	} catch (EventFailedException eFEx) {
	    // Any exception from compensation is swallowed, so the caller always sees the original
	    // EventFailedException.
	    try {
		compensate(processId, eventId, orch);
	    }catch(Exception ex) {}
	    
	    throw eFEx;
	}

	List<NotificationEvent> events = new ArrayList<NotificationEvent>(0);
	
	// Boolean(String) is true only for "true" in any letter case, so a missing property means no
	// notifications.
	boolean sendNotification = new Boolean(Sys.getProperty("Recon.SEND_NOTIFICATION"));
	
	// Notifications need three things: SSO enabled, at least one generated login, and the property
	// turned on. Entries that already had a login never appear in the map.
	if (isSSOEnabled() && !map.isEmpty() && sendNotification) {
	    // Keys come from a HashMap, so notifications go out in no particular order, not in batch
	    // order.
	    for(String usrKey: new ArrayList<String>(map.keySet())) 
		events.add(createNotificationEvent(usrKey, map.get(usrKey)));
	    if (!events.isEmpty())
		sendNotificationForLoginGenerated(events);
	}
	
	// Auditing runs only for RECON, even though isApplicable also accepts BULKLOAD. Bulk-loaded
	// users therefore get logins without an audit record.
	if (ContextManager.getContextType() == 
	    ContextManager.ContextTypes.RECON)
	    audit(orch, processId);
	
	return new BulkEventResult();
    }

    /**
     * Returns a map from user key to generated login, holding only the entries that lacked "User
     * Login". The database updates commit or roll back as one unit, separate from the caller's
     * transaction.
     */
    private HashMap<String, String> generateLogin(final long processId,
						  final long eventId,
						  final BulkOrchestration orch) {
	OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
	final HashMap<String, String> events = new HashMap<String, String>();
	
	// The action result is read as user keys aligned with the bulk parameters by index.
	// entityIds[i] is the key of the user built from params[i].
	final String[] entityIds = (String[]) orchEngine.
	    getActionResult(processId);
	final HashMap<String, Serializable>[] params = orch.getBulkParameters();
	OIMTransactionManager txManager = Platform.getOIMTransactionManager();
	// REQUIRES_NEW gives the login updates their own transaction, so they commit when the callback
	// returns normally, independent of any outer transaction.
	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
	
	return (HashMap<String, String>) txManager.execute(new OIMTransactionCallback<HashMap<String, String>>() {

		public HashMap<String, String> process(
						       TransactionStatus txStatus) throws Throwable {
		    Connection con = null;
		    PreparedStatement stmt = null;
		    PreparedStatement stmt1 = null;
		    
		    try {
			con = Platform.getOperationalDS().getConnection();
			// Two batched updates: the full login goes to USR_LOGIN and the generated name without
			// the tenant part goes to USR_UDF_NONMT_LOGIN.
			stmt = con.prepareStatement("update usr set USR_LOGIN=? where USR_KEY=?");
			stmt1 = con.prepareStatement("update usr set USR_UDF_NONMT_LOGIN=? where USR_KEY=?");
			for (int i = 0; i < params.length; i++) {
			    HashMap<String, Serializable> orchParam = params[i];
			    Serializable nonMTUserLogin = null;
			    Serializable login = orchParam.get("User Login");
			    // Entries that already carry a login are skipped entirely: no update rows and no
			    // map entry.
			    if (null == login) {
				UserNameGenerationUtil userNameGenerationUtil = 
				    UserNameGenerationUtil.getInstance();
				HashMap<String, String> inputData = new HashMap<String, String>();
				inputData.put("Email", (String) orchParam.get("Email"));
				inputData.put("First Name", (String) orchParam.get("First Name"));
				inputData.put("Last Name", (String) orchParam.get("Last Name"));
				inputData.put("Middle Name", (String) orchParam.get("Middle Name"));
				inputData.put(UserManagerConstants.AttributeName.LOCALE.getId(), (String) orchParam.get("usr_locale"));
				nonMTUserLogin = 
					userNameGenerationUtil.generateUserName(inputData);
				// The tenant name from the parameters is combined with the generated name to form
				// the login that is stored and returned.
				String mtUserLogin = Utils.generateName((String) orchParam.get("Tenant Name"), 
									 (String) nonMTUserLogin);
				// Written back into the shared parameter map so the later audit step, and other
				// handlers reading these parameters, see the generated login.
				orchParam.put("User Login", mtUserLogin);
				// USR_LOGIN gets the upper-cased login, while the parameters and the returned map
				// keep the original case. For example, a login "jdoe" is stored as "JDOE" but
				// notified as "jdoe".
				stmt.setObject(1, mtUserLogin.toString().toUpperCase());
				stmt.setObject(2, entityIds[i]);
				stmt.addBatch();
				stmt1.setObject(1, nonMTUserLogin.toString());
				stmt1.setObject(2, entityIds[i]);
				stmt1.addBatch();
				events.put(entityIds[i], mtUserLogin.toString());
			    }
			}
			// Runs even when nothing was added to the batch. The non-MT column is written only
			// when Utils.isMTFriendly() is true, so otherwise its batched rows are dropped.
			stmt.executeBatch();
			if (Utils.isMTFriendly()) {
			    stmt1.executeBatch();
			}
			ReconLog.LOGGER.log(Level.INFO, "IAM-5010000","ProcessId::" 
							    + processId + " EventId::" 
							    + eventId + " Bulk Orch params For Login generation ::" 
							    + Arrays.asList(params));
		    
		    } catch (Exception e) {
			// Marking rollback-only undoes both batches. The wrapped EventFailedException reaches
			// execute, which compensates and rethrows it.
			txStatus.setRollbackOnly();
			ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000",
					    "OrcId=" + processId 
					    + " eventId=" + eventId + " failed ::" 
					    + e.getMessage());
			ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new EventFailedException(processId, "IAM-5010000",  
						       e.getMessage(), 
						       "eventId=" + eventId, 
						       getClass().getName(), 
						       e);
		    } finally {
			// Each close has its own try so a failure closing one resource does not leave the
			// others open.
			if (null != stmt) {
			    try {
				stmt.close();
			    } catch (SQLException sqle) {
			    }
			}
			
			if (null != stmt1) {
			    try {
				stmt1.close();
			    } catch (SQLException sqle) {}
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
    
    @Override
    public void initialize(HashMap<String, String> params) {}

    /**
     * The handler runs only in reconciliation or bulk-load contexts, whatever the orchestration
     * holds.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orch) {
	return ( (ContextManager.getContextType() == 
		  ContextManager.ContextTypes.RECON) || 
		 (ContextManager.getContextType() == 
		  ContextManager.ContextTypes.BULKLOAD) );
    }
    
    /**
     * Builds one notification from the user's key: names and email come from the user, and the
     * manager's login and email come from the user's manager key when one is set.
     */
    private NotificationEvent createNotificationEvent(String userKey, String generatedLogin) {
	Identity user = new User(userKey);
	String managerLoginID = null;
	String managerEmailID = null;
	
	Object managerKey = user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
	if (null != managerKey) {
	    Identity manager = new User((String) managerKey);
	    managerEmailID = (String) manager.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId());
	    managerLoginID = (String) manager.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
	}
    
	NotificationEvent event = new NotificationEvent();
    
	event.setTemplateName("CreateUserSelfServiceNotification");
	event.setSender(null);
    
	String userLoginID = generatedLogin;
    
	// The manager becomes a second recipient only when a manager login was found. Otherwise the
	// generated login is the only recipient.
	if (managerLoginID != null) {
	    event.setUserIds(new String[] { userLoginID, managerLoginID });
	} else {
	    event.setUserIds(new String[] { userLoginID });
	}

	HashMap<String, Object> notificationData = new HashMap<String, Object>();
	notificationData.put("firstName", (String) user.getAttribute(UserManagerConstants.AttributeName.FIRSTNAME.getId()));
	notificationData.put("lastName", (String) user.getAttribute(UserManagerConstants.AttributeName.LASTNAME.getId()));
	notificationData.put("userLoginId", userLoginID);
	notificationData.put("user", userKey);
	notificationData.put("userManagerLoginId", managerLoginID);
	notificationData.put("userEmail", (String) user.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
	notificationData.put("userManagerEmail", managerEmailID);
    
	event.setParams(notificationData);
	return event;
    }

    /**
     * One try surrounds the whole loop, so the first failed notify skips the rest. The failure is
     * logged, not rethrown, and execute still completes.
     */
    private void sendNotificationForLoginGenerated(List<NotificationEvent> events) {
	NotificationService notificationService = Platform.getService(NotificationService.class);
	try {
	    for(NotificationEvent event: events)
		notificationService.notify(event);
	} catch (Exception e) {
	    ReconLog.LOGGER.log(Level.SEVERE, "Sending Login Notification is not successful ");
	}
    }

    private boolean isSSOEnabled() {
	Configuration config = Platform.getConfiguration();
	return config.getSSOConfig().isSsoEnabled();
    }

    /**
     * Writes one audit UPDATE per user. The old state is the user as loaded; the new state is a
     * fresh user carrying only the "User Login" from the bulk parameters.
     */
    private void audit(BulkOrchestration orchestration, long processId) {
	OrchestrationEngine orchEngine = 
	    Platform.getService(OrchestrationEngine.class);
	// The action result is fetched again and indexed in step with the bulk parameters, just as in
	// generateLogin.
	String[] userKeys = (String[]) orchEngine.getActionResult(processId);
	HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
	AuditEngine auditEngine = 
	    AuditEngine.getAuditEngine(XLDatabase.getInstance());
	for (int i = 0; i < userKeys.length; i++) {
	    String userKey = userKeys[i];
	    HashMap<String, Serializable> orchParam = bulkParams[i];
	    Identity oldUserState = new User(userKey);
	    Identity newUserState = new User(userKey);
	    newUserState.setAttribute("User Login", 
				      orchParam.get("User Login"));
	    // A fixed row version is passed to the data object instead of one read from the row.
	    byte[] rowVersion = { 48, 48, 48, 48, 48, 48, 48, 48 };
	    tcUSR usrDAO = 
		new tcUSR(XLDatabase.getInstance(), userKey, rowVersion);
	    boolean successfullyAudited = false;
	    try {
		// The old state is loaded as both current and original data, then the new state is set, so
		// the auditor sees a change from old to new.
		usrDAO.setCurrentData(oldUserState, true);
		usrDAO.setData(oldUserState, true);
		usrDAO.setData(newUserState, false);
	    } catch (tcDataSetException tce) {
		ReconLog.LOGGER.log(Level.SEVERE, 
					 "Failed to set audit data ");
		// If setting the data fails, this user is logged and skipped, and the loop goes on to the
		// next user.
		continue;
	    }
	    try {
		auditEngine.startTransaction("AuditGeneratedLogin", 
					     "oracle.iam.reconciliation.impl.ReconUserLoginHandler", 
					     XLDatabase.getInstance());
		// "re_key" must be a Long in the parameters. The reason is pushed before notifyAuditor and
		// popped after it.
		auditEngine.pushReason("Reconciliation", 
				       (Long) orchParam.get("re_key"));
		usrDAO.notifyAuditor("UPDATE");
		auditEngine.popReason();
		successfullyAudited = true;
	    } finally {
		// Always finishes the audit transaction. successfullyAudited stays false if notifyAuditor
		// or the reason calls threw, and that exception still propagates out of the loop.
		auditEngine.finishTransaction(successfullyAudited, 
					      XLDatabase.getInstance());
	    }
	}
    }
}
