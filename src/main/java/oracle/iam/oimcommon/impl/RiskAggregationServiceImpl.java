package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.utils.RiskAggregationHelper;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * This class is responsible for Calculating Risks and its Aggregation at various levels.
 * 
 * The method {@link #aggregateRiskForUsers(List, List, RiskContext)} can
 * be invoked for a list of Users.
 */
public class RiskAggregationServiceImpl implements RiskAggregationService{

	/**
	 * Role Service for fetching Role Grant and Role details
	 */
	private RoleService roleService;
	
	/**
	 * Certification Service
	 */
	private CertificationServiceInternal certificationServiceInternal;
	
	/**
	 * User Service for loading users and updating risks in db
	 */
	private UserService userService;
	
	/**
	 * Account Service for loading accounts and updating risks in db
	 */
	private AccountService accountService;
	
	/**
	 * AggregationHelper class for calculating risks
	 */
	private RiskAggregationHelper riskAggregationHelper;

    /**
     * Logger
     */
    private Logger logger = SuperLogger.getLogger();

    /**
     * Used to update catalog risk dates
     */
    private CatalogDao catalogDao;

    /**
     * For Default Risks, the Risk Values from {@link RiskConfiguration} are passed.
     * This call delegates to {@link RoleService} and {@link AccountService}
     * for associated Roles, application instances and Account entitlement definitions and sets the risks
     */
    @Override
    public void setDefaultItemRisksInCatalog(RiskConfiguration riskConfiguration){
        logger.log(Level.FINEST, "setDefaultItemRisksInCatalog");
        // riskConfiguration must not be null; its default role, application instance and
        // entitlement definition levels are read directly.
        roleService.setDefaultItemRisksInCatalog(riskConfiguration.getDefaultRoleRiskLevel());
        accountService.setDefaultItemRisksInCatalog(riskConfiguration.getDefaultApplicationInstanceRiskLevel(), riskConfiguration.getDefaultEntitlementDefinitionRiskLevel());
        // Set the risk update date for catalog items
        catalogDao.setItemRiskUpdateDates();
    }
	
	/**
	 * This method aggregates risk at various levels including the user level.
	 * Overall flow is as follows:
	 * 1. Read users, role grants and accounts assigned to the users, catalog items and last certification decisions
	 * 2. Prepare Risks at Role Grant, Account and Entitlement Assignment levels with the help of {@link RiskUtils}
	 * 3. Prepare User risk with {@link RiskAggregationHelper}
	 * 4. Update calculated Risk in db at Account, Entitlement Assignment, Role Grant and User levels
	 * 
	 * @param userIds List of user id
	 * @param excs passed on to the user risk calculation
	 * @param riskContext this object can be used for internal data like caching and monitoring
	 * @throws RuntimeException if the account scan scope of the context is not supported
	 */
	@Override
	public void aggregateRiskForUsers(List<Long>userIds, List<Exception> excs, RiskContext riskContext){
	    StringBuilder sb = new StringBuilder();
	    RiskConfiguration riskConfig = null;

	    logger.log(Level.FINEST, "Start: Aggregate Risk For Users. User Ids: " + userIds);

	    logger.log(Level.FINEST, "Thread:" + Thread.currentThread() + ". Start");

        /* if RiskContext is not provided instantiate the context object. Else get the config object
         * if present. Else create a new config object and put it in the context.
         */
        if (riskContext == null) {
            logger.log(Level.FINEST, "Risk Context Not Found. Creating RiskContext Object.");
            // The new context exists only for this call, so the caller cannot see the
            // configuration or stopwatches it collects.
            riskContext = new RiskContext();
        }

        riskConfig = riskContext.getRiskConfiguration();
        if (null == riskConfig) {
            logger.log(Level.FINEST, "Risk Configuration Not Found. Creating RiskConfiguration Object.");
            riskConfig = new RiskConfiguration();
            // The configuration is stored back so that the helper, which is given riskContext,
            // works with the same object as RiskUtils below.
            riskContext.setRiskConfiguration(riskConfig);
        }
        // Stop watches
        MTSRMStopWatches thisThreadSW = riskContext.getMTSRMStopWatches();
        
	    // Load Users
        if(logger.isLoggable(Level.FINEST)){
	        sb.setLength(0);
            sb.append("User keys:");
            // userIds must not be null here.
            for (Long key : userIds) {
                sb.append(key).append(",");                
            }
            logger.log(Level.ALL, sb.toString());
        }
	    
        // Single date shared across all the records being processed during this run
        Date usrRiskUpdateDate = new Date();
	    SRMStopWatch loadUsersSW = thisThreadSW.getStopWatch("01-Load Users");
	    loadUsersSW.resume();
	    List<User> users = userService.getUsers(userIds);
        if(logger.isLoggable(Level.FINEST) && users != null){
            sb.setLength(0);
            sb.append("Users Found:");
            for (User user: users) {
                sb.append(user).append(",");                
            }
            logger.log(Level.ALL, sb.toString());
        }
	    loadUsersSW.suspend(users.size());
	    
        // Load Role Grant and Roles
	    SRMStopWatch loadRoleGrantsSW = thisThreadSW.getStopWatch("02-Load Roles");
	    loadRoleGrantsSW.resume();
	    // The map is keyed by user id, and a user with no role grants may have no entry.
	    Map<Long, List<RoleGrant>> userIdRoleGrantsMap = roleService.getRoleGrantsMap(userIds);
        if(logger.isLoggable(Level.FINEST) && userIdRoleGrantsMap.size() > 0){
            sb.setLength(0);
            for (Map.Entry<Long, List<RoleGrant>> entry: userIdRoleGrantsMap.entrySet()) {
                sb.append("User[").append(entry.getKey()).append(", Roles[");
                for (RoleGrant roleGrant: entry.getValue()) {
                    sb.append(roleGrant.getRoleId()).append(",");  
                }
                // Drops the comma after the last role id of this user.
                sb.setLength(sb.length() - 1);
                sb.append("],");                
            }
            // The map is not empty here, so there is always a trailing comma to drop.
            sb.setLength(sb.length() - 1);
            logger.log(Level.ALL, sb.toString());
        }
	    int roleGrantCount=0;
	    for(User user: users){
	    	List<RoleGrant> roleGrants = userIdRoleGrantsMap.get(user.getId());
	    	// A user without grants gets an empty list, so later steps see no null role grants.
	    	if(null == roleGrants)
	    		roleGrants = Collections.emptyList();
	    	logger.log(Level.FINEST, "User:" + user + " RoleGrants:" + roleGrants);
	    	user.setRoleGrants(roleGrants);					
			// The count is the number of grants across the loaded users and only feeds the
			// stopwatch.
			roleGrantCount += roleGrants.size();
	    }					
	    loadRoleGrantsSW.suspend(roleGrantCount);

        SRMStopWatch loadRoleCatalogsSW = thisThreadSW.getStopWatch("02.1-Load Roles from Catalog");
        loadRoleCatalogsSW.resume();
	    List<Long> roleIds = RiskUtils.findAllRoleIds(users);
	    logger.log(Level.FINEST, "RoleIds:" + roleIds);
        List<Catalog> rolesFromCatalog = roleService.findCatalogs(roleIds);
        if(logger.isLoggable(Level.FINEST) && rolesFromCatalog != null){
            sb.setLength(0);
            sb.append("Catalog Items for Roles:");
            for (Catalog catalog: rolesFromCatalog) {
                sb.append(catalog);                
            }
            logger.log(Level.ALL, sb.toString());
        }
        // A null catalog result counts as zero.
        loadRoleCatalogsSW.suspend(rolesFromCatalog != null? rolesFromCatalog.size() : 0);
        
	    // Load Account and Entitlement Assignment
	    SRMStopWatch loadAccountsSW = thisThreadSW.getStopWatch("03-Load Accounts and Entitlement Assignments");
	    loadAccountsSW.resume();
	    Map<Long, List<Account>> userIdAccountsMap;
	    // Only ALL_ACCOUNTS and ACTIVE_ACCOUNTS are handled. Any other scope, including null,
	    // throws here, before any risk is written to the db.
	    if (RiskContext.AccountScanScope.ALL_ACCOUNTS.equals(riskContext.getAccountScanScope())) {
	        userIdAccountsMap = accountService.getUserAccountsMap(userIds, 0, riskContext, 1, null);
	    } else if (RiskContext.AccountScanScope.ACTIVE_ACCOUNTS.equals(riskContext.getAccountScanScope())) {
	        userIdAccountsMap = accountService.getUserAccountsMap(userIds, 0, riskContext, 2, null);
	    } else {
	        throw new RuntimeException("Account Scan Scope not implemented: " + riskContext.getAccountScanScope());
	    }

        if (logger.isLoggable(Level.FINEST) && userIdAccountsMap.size() > 0) {
            sb.setLength(0);
            for (Map.Entry<Long, List<Account>> entry : userIdAccountsMap.entrySet()) {
                sb.append("User[").append(entry.getKey()).append(", Accounts[");
                for (Account account : entry.getValue()) {
                    sb.append(account).append(",");
                }
                sb.setLength(sb.length() - 1);
                sb.append("],");
            }
            sb.setLength(sb.length() - 1);
            logger.log(Level.ALL, sb.toString());
        }

	    int accountCount=0;
	    for(User user: users){
	    	List<Account> accounts = userIdAccountsMap.get(user.getId());
	    	// Unlike role grants, a user without accounts keeps a null list, which
	    	// findAllAppInstanceIds skips.
	    	user.setAccounts(accounts);
			if(null != accounts)				
				accountCount += accounts.size();
	    }					
	    loadAccountsSW.suspend(accountCount);
	    
        SRMStopWatch loadAccountCatalogsSW = thisThreadSW.getStopWatch("03.1-Load AppInstances from Catalog");
        loadAccountCatalogsSW.resume();
        List<Long> appInstancesIds = findAllAppInstanceIds(users);
        List<Catalog> appInstanceCatalogItems = accountService.findCatalogs(appInstancesIds);
        if(logger.isLoggable(Level.FINEST) && appInstanceCatalogItems != null){
            sb.setLength(0);
            sb.append("Catalog Items for AppInstances:");
            for (Catalog catalog: appInstanceCatalogItems) {
                sb.append(catalog);                
            }
            logger.log(Level.ALL, sb.toString());
        }
        loadAccountCatalogsSW.suspend(appInstanceCatalogItems != null? appInstanceCatalogItems.size() : 0);
        
        //prepare CertificationHistory data
        SRMStopWatch lastCertificationActionsSW = thisThreadSW.getStopWatch("04-Load Last Certification Actions");
        lastCertificationActionsSW.resume();
        List<LastCertDecision> lastCertificationDecisions = new ArrayList<LastCertDecision>();
        lastCertificationDecisions = certificationServiceInternal.findLastCertificationDecisionsForUsers(userIds); 
        // The result may be null, so both the log and the stopwatch count check for it.
        if (logger.isLoggable(Level.FINEST) && lastCertificationDecisions != null) {
            sb.setLength(0);
            sb.append("Last Certification Decisions:");
            for (LastCertDecision lastCertDecision : lastCertificationDecisions) {
                sb.append(lastCertDecision);
            }
            logger.log(Level.ALL, sb.toString());
        }
        lastCertificationActionsSW.suspend(lastCertificationDecisions != null? lastCertificationDecisions.size() : 0);

        // Cut-off date used to select the objects whose risks are to be updated
        Date cutOffDate = new Date(System.currentTimeMillis() - 1);
        
	    // Set role grant and account risks and populate to users
        RiskUtils.setRoleGrantRisks(users, rolesFromCatalog, riskConfig);
        // These run after cutOffDate is fixed and before the find...ToUpdate calls that take it.
        // They fill role grant, account, entitlement assignment and certification risks before the
        // user risk calculation aggregates them.
        RiskUtils.setAccountRisks(users, appInstanceCatalogItems, riskConfig);
        RiskUtils.setEntitlementAssignmentRisks(users, riskConfig);
        RiskUtils.setLastCertificationDecisionsAndRisks(users, lastCertificationDecisions, riskConfig);
        
	    // Calculate user risks
	    SRMStopWatch calcRisksForUsersSW = thisThreadSW.getStopWatch("05-Calculate User Risks");
	    calcRisksForUsersSW.resume();
	    // Problems met during the user calculation are passed through excs.
	    riskAggregationHelper.calculateRisksForUsers(users, excs, riskContext);
	    calcRisksForUsersSW.suspend(users.size());
        
	    // Determine the accounts to be updated in db
	    List<Account> accountsToUpdate = RiskUtils.findAccountsToUpdate(users, cutOffDate);
	    
	    // Update accounts
	    SRMStopWatch updateAccountsSW = riskContext.getMTSRMStopWatches().getStopWatch("06-Update Accounts Risk Atts in DB");
	    updateAccountsSW.resume();
	    // Accounts are chosen first because entitlement assignments are picked only from
	    // accountsToUpdate, not from every loaded account.
	    accountService.updateAccountsRiskAttributes(accountsToUpdate);
	    updateAccountsSW.suspend(accountsToUpdate.size());
	    
	    // Determine the entitlement assignments (Account attribute values) to be updated in db
	    List<AccountAttributeValue> accountAttributeValuesToUpdate = RiskUtils.findAccountsAttributeValuesToUpdate(accountsToUpdate, cutOffDate);

	    // Update entitlement assignments
	    SRMStopWatch updateAccountAttValsSW = thisThreadSW.getStopWatch("07-Update Entitlement Assignment Risks in DB");
	    updateAccountAttValsSW.resume();
	    accountService.updateAccountsAttributeValueRiskAttributes(accountAttributeValuesToUpdate);
	    updateAccountAttValsSW.suspend(accountAttributeValuesToUpdate.size());
	    
	    // Determine the role grants to be updated in db
	    List<RoleGrant> guRolesToUpdate = RiskUtils.findRoleGrantsToUpdate(users, cutOffDate);
	    
	    // Update role grants
	    SRMStopWatch updateRolesSW = thisThreadSW.getStopWatch("08-Update Role Grant Risks in DB");
	    updateRolesSW.resume();
	    // Role grants are selected from users, not from the account list, so they do not depend on
	    // which accounts were updated.
	    roleService.updateRoleGrantRiskAttributes(guRolesToUpdate);
	    updateRolesSW.suspend(guRolesToUpdate.size());
        	    
	    // Update users
	    SRMStopWatch updateUsersSW = thisThreadSW.getStopWatch("09-Update User Risks in DB");
	    updateUsersSW.resume();
	    // Every user in this run gets the same date. It is taken before loading starts, so it is
	    // earlier than cutOffDate.
	    for (User user : users) {
            user.setRiskUpdateDate(usrRiskUpdateDate);
        }
	    // Users are written last, after the account, entitlement assignment and role grant
	    // updates.
	    userService.updateUserRiskAttributes(users);
	    updateUsersSW.suspend(users.size());

	    if(logger.isLoggable(Level.FINEST)) {
	        // Covers the stopwatches of all threads, not only this one.
	        logger.log(Level.ALL, thisThreadSW.preetyPrintAllThreadsStopWatches());
	    }

	    logger.log(Level.FINEST, "End: Aggregate Risk For Users. User Ids: " + userIds);
	}

	/**
	 * Collects the distinct app instance ids of all accounts. Null users, null account lists and
	 * null app instance ids are skipped. For example, accounts with app instance ids 5, 5, 7 and
	 * null give [5, 7]. No users or no accounts give an empty list.
	 */
	private List<Long> findAllAppInstanceIds(List<User> users) {
	    Set<Long> appInstanceIds = new HashSet<Long>();
	    if (null != users) {
    	    for (User user : users) {
    	        if (user.getAccounts() != null) {
        	        for (Account account : user.getAccounts()) {
        	            if (account.getAppInstanceId() != null) {
        	                appInstanceIds.add(account.getAppInstanceId());
        	            }
        	        }
    	        }
    	    }
	    }
        // The ids come from a HashSet, so their order is not defined.
        return new ArrayList<Long>(appInstanceIds);
    }

	public UserService getUserService() {
		return userService;
	}

	public AccountService getAccountService() {
		return accountService;
	}
	
	public RoleService getRoleService() {
		return roleService;
	}
	
	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}


	public RiskAggregationHelper getRiskAggregationHelper() {
		return riskAggregationHelper;
	}

	public void setRiskAggregationHelper(RiskAggregationHelper aggregationHelper) {
		this.riskAggregationHelper = aggregationHelper;
	}

	public void setCertificationServiceInternal(CertificationServiceInternal certificationServiceInternal) {
	    this.certificationServiceInternal = certificationServiceInternal;
	}

    /**
     * @param catalogDao the catalogDao to set
     */
    public void setCatalogDao(CatalogDao catalogDao) {
        this.catalogDao = catalogDao;
    }
}
