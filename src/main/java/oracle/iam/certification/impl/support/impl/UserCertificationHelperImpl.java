/*
 * Builds user-access certifications, either from a set of user ids processed in batches or by
 * moving selected user items of an existing certification to a new reviewer.
 * createUserCertification checks the certifier and resolves a configuration, then stores a new
 * certification. For each batch of users it loads accounts and role assignments, keeps only the
 * roles and accounts the configuration asks for, snapshots the app instances those accounts use,
 * and persists the batch through the user certification manager. A stop request from the creation
 * task, or finishing with no users, deletes the stored certification and returns null. The task,
 * action-history events and notifications are created only after all batches are persisted, and
 * the manager must be injected through the setter before either create method runs.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.StopWatch;

/**
 * Relies on the logger, idcManager, idcUtil, the account, role, user and resource services, the
 * action-history helper and the event helpers, which it uses but does not declare.
 */
public class UserCertificationHelperImpl extends AbstractCertificationHelper

                                        implements UserCertificationHelper {

    public static final String CERT_TYPE = "User";
    
    /**
     * Set only through setUserCertificationManager. It inserts app-instance UDFs, fills
     * organization and manager data, persists user batches, creates the certification task and
     * checks for self-certification, so both create methods fail with a NullPointerException if it
     * was never injected.
     */
    private UserCertificationManager userCertificationManager;

    /**
     * Source class name passed to logger.throwing when createCertFromItems rejects a
     * self-certification.
     */
    private final String CLASSNAME = "UserCertificationHelperImpl";

    /**
     * Variant without a business unit: it forwards every argument to the full overload with
     * businessUnitId set to null.
     */
    @Override
    public IdentityCertification createUserCertification(String certificationName,
                                                  User certifier, 
                                                  boolean incremental, 
                                                  Date incrementalBaseDate, 
                                                  boolean incrementalWithPreviousStatus, 
                                                  Date certificationPeriod,
                                                  Date certificationEndDate,
                                                  Set<Long> userIds,
                                                  IDCConfiguration configuration,
                                                  String certificationCreator,
                                                  CertificationCreationContext context
    ) 
    throws InvalidArgumentException, AlreadyExistsException {
        
        return createUserCertification(certificationName, certifier, incremental, incrementalBaseDate,
                                      incrementalWithPreviousStatus, null, certificationPeriod,
                                      certificationEndDate, userIds, configuration, certificationCreator, context);
        
    }
    
    /**
     * Returns the stored certification, or null when the certifier is invalid, the creation task
     * is stopped, or no user qualifies. Callers must therefore handle null. The context must not
     * be null, because its creation task is read without a check.
     */
    @Override
    public IdentityCertification createUserCertification(String certificationName,
                                                  User certifier, 
                                                  boolean incremental, 
                                                  Date incrementalBaseDate, 
                                                  boolean incrementalWithPreviousStatus, 
                                                  Long businessUnitId,
                                                  Date certificationPeriod,
                                                  Date certificationEndDate,
                                                  Set<Long> userIds,
                                                  IDCConfiguration configuration,   
                                                  String certificationCreator,
                                                  CertificationCreationContext context
    ) 
    throws InvalidArgumentException, AlreadyExistsException {
        
        // Method name passed to logp in the two stop-request warnings.
        String METHODNAME = "createUserCertification";
        
        // An invalid certifier ends the call with null rather than an exception. The log line
        // checks the certifier for null because this branch can be reached with a null certifier.
        if (!CertificationUtil.isValidCertifier(certifier)) {
            logger.warning("---> Invalid certifier selection for certification " + certificationName);
            logger.warning("---> Certifier is not valid(may be inactive user). "
                           + "Skipping certification " + certificationName + " for this certifier: " 
                           + (certifier != null ? certifier.getFullName() : ""));
            return null;
        }
        
        // A missing configuration is first loaded, then replaced by a default IDCConfiguration if
        // loading gives nothing, so every later line can call configuration methods without a null
        // check.
        if (configuration == null) {
            configuration = loadConfiguration();
            if (configuration == null)
                configuration = new IDCConfiguration();
        }
        
        // Runs before anything is initialized or stored, so whatever it rejects leaves no
        // certification to clean up.
        checkMultipleOpenCertifications(3, certifier.getId(), businessUnitId, configuration);

        // Times the whole creation. It is stopped only on the success path, just before the final
        // log line.
        StopWatch sw = new StopWatch();
        sw.start("createCertification");

        logger.log(Level.FINE, 
                   "---> creating " + (incremental ? "incremental" : "full") + " type '" + "user access" + "'" + 
                   " certification '" + certificationName + "'");
        logger.log(Level.FINE, "------> Initialzing the certification ");
        // Builds the certification in memory only. Once initializeCertification below stores it,
        // every early exit must call deleteCertification, as the stop checks and the no-users
        // branch do.
        IdentityCertification idc = initialize(certificationName, 3, certifier, incremental, incrementalBaseDate, 
                                               incrementalWithPreviousStatus, businessUnitId, certificationPeriod, 
                                               certificationEndDate, configuration, certificationCreator);

        // Shared by all users in all batches and passed to getRoleWithPolicies on each role
        // lookup.
        Map<Long, Role> roleMap = new HashMap<Long, Role>();

        // May be null, so both stop checks test taskObj before calling isStop.
        TaskSupport taskObj = context.getCertificationCreationTask();
        
        // Sums the counts returned by persistUsersBatch. A total of zero after the loop deletes
        // the certification.
        int totalIDCUsers = 0;
        
        logger.log(Level.FINE, "------> Storing certification configuration ");
        
        idcManager.initializeCertification(idc);
        
        logger.log(Level.FINE, "------> Finding previous certifications if required ");
        
        // Looked up once and handed to every persistUsersBatch call.
        List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);
        
        List<Long> certifiableResourceTypeIds = new ArrayList<Long>();
        logger.log(Level.FINE, "------> Finding certifiable resource types");
        // The ids are fetched only when accounts are limited to certifiable resource types.
        // Otherwise the list stays empty and is never read.
        if (configuration.iscertifyOnlyAccountsFromCertifiableResourceTypes()) {
            certifiableResourceTypeIds = resourceService.getCertifiableResourceTypeIds();
            logger.log(Level.FINE, "retrieved IDs of certifiable resource types: " + certifiableResourceTypeIds);
        }

        logger.log(Level.FINE, "------> Finding app instance resource type map");
        Map<Long, String> appIdResourceNameMap = idcManager.getAppInstanceResourceTypeMap();
        
        // A null map is replaced with an empty one so getIDCEndpoints always receives a map.
        if (appIdResourceNameMap == null)
            appIdResourceNameMap = new HashMap<Long, String>();
        
            // Maps role category ids to names. createNewIDCUserRole uses it to fill each role's
            // category name.
            Map<Long, String> catMap = roleService.getRoleCatMap();
            
            // These two maps outlive each batch and are passed to
            // populateOrgAndManagerInfoForUsers every time, so entries filled for one batch remain
            // available to the next.
            Map<Long, String> organizationIdNameMap = new HashMap<Long, String>();
            Map<Long, String> managerIdUsernameMap = new HashMap<Long, String>();
            
            logger.log(Level.FINE, "------> Starting processing users by batch ");
            // Splits userIds into batches of getUsersBatchSize(). The loop reads the current batch
            // through getValues() and moves on only through next() at the end of the body.
            ListBatcher<Long> userIdsBatcher = new ListBatcher<Long>(userIds, getUsersBatchSize());
            
            while (userIdsBatcher.hasValues()) {
                
                // Start time used for the per-batch duration. Dividing by 1000 truncates, so a
                // batch of 2999 ms is logged as 2 seconds.
                long batchTime = System.currentTimeMillis();
                logger.info("createUserCertification: Starting batch " + userIdsBatcher.getCurrentBatchNumber() 
                            + " of " + userIdsBatcher.getNumberOfBatches()
                            + " for certification " + certificationName);
                
                // Checked before any work on the batch. Returning here deletes the initialized
                // certification with the batches already persisted and returns null to the caller.
                if (taskObj != null && taskObj.isStop()) {
                    logger.logp(Level.WARNING, getClass().getName(), METHODNAME,
                            LRB.getLocalizedStringByServerLocale("IAM-8030135",
                                                                 new String[] {userIdsBatcher.getCurrentBatchNumber() + "",
                                                                               userIdsBatcher.getNumberOfBatches() + "",
                                                                               certificationName}));
                    idcManager.deleteCertification(idc);
                    return null;
                }
                
                // Filled only for users who end up in the certification, so the later organization
                // and manager lookup covers just those users.
                Set<Long> organizationIdsForBatch = new HashSet<Long>();
                Set<Long> managerIdsForBatch = new HashSet<Long>();
            
                // load accounts, roles, policies
                List<User> users = idcUtil.getUsers(userIdsBatcher.getValues());
                
                StopWatch sw1 = new StopWatch();
                sw1.start("createIDCUsers");
        
                logger.log(Level.FINE, "creating IDC Users...");
                
                List<IDCUser> idcUsers = new ArrayList<IDCUser>();
                                
                StopWatch sw2 = new StopWatch();
                sw2.start("loadData");

                logger.log(Level.FINE, "loading Accounts, Roles and Policies" +  " for " + users.size() + " users");
                
                Map<Long,List<Account>> globalUserAccountsMap = new HashMap<Long,List<Account>>();
                // Accounts come from one of three loaders. The certifiable-resource-types flag
                // takes precedence over this option. If the flag is off and the option is neither
                // 0 nor 3, the map stays empty, setAccounts is never called, and each user keeps
                // the accounts getUsers returned.
                int certifyResourceOption = configuration.getCertifyApplicationInstanceOptions();

                logger.log(Level.FINE, "------> Finding required account status from configuration ");
                // Passed to the option 0 and option 3 loaders, but not to the resource-type
                // loader.
                int requiredAccountStatus = getRequiredAccountStatus(configuration);
                
                if (configuration.iscertifyOnlyAccountsFromCertifiableResourceTypes()) {
                 	logger.log(Level.FINE, "loading Accounts from certifiable resource types");
                    globalUserAccountsMap = accountService.getUserAccountsByResourceTypes(userIdsBatcher.getValues(), certifiableResourceTypeIds, 64, false);
                } else if (certifyResourceOption == 0) {
                 	logger.log(Level.FINE, "loading Accounts from all resource types");
                    globalUserAccountsMap = accountService.getUserAccountsMap(userIdsBatcher.getValues(), 64, false, context, requiredAccountStatus);
                }
                else if (certifyResourceOption == 3) {
                 	logger.log(Level.FINE, "loading Accounts from selected app instances");
                    globalUserAccountsMap = 
                       accountService.getUserAccountsMapByAppInstanceIds(userIdsBatcher.getValues(), configuration.getSelectedAppInstanceIds(), 64, false, context, requiredAccountStatus);
                }
                
                // Maps user id to a map of role id to assignment. It lets the IDC-role step find
                // the assignment for each role the user kept.
                Map<Long, Map<Long,UserRoleAssignment>> userRoleAssociationMap = new HashMap<Long, Map<Long,UserRoleAssignment>>();
                
                logger.log(Level.FINE, "------> Processing user roles and accounts for batch");
            
                for (User user : users) {
                    
                    Map<Long,UserRoleAssignment> guRoleMap = new HashMap<Long,UserRoleAssignment>();
                    // Registered before any role is read, so every user of the batch has an inner
                    // map even with no roles. The lookup of that inner map therefore never returns
                    // null.
                    userRoleAssociationMap.put(user.getId(), guRoleMap);

                    // Users missing from the loaded map, or a loader returning null, leave the
                    // user's existing accounts unchanged.
                    if (globalUserAccountsMap != null) {
                        List<Account> accounts = globalUserAccountsMap.get(user.getId());
                        if (accounts != null) {
                            user.setAccounts(accounts);
                        }
                    }
                    
                    List<Role> roles = new ArrayList<Role>();
            
                List<UserRoleAssignment> globalUserRoles = userService.getUserRoleAssignments(user);
                    
                for (UserRoleAssignment gur : globalUserRoles) {
                    // Every assignment is recorded, including ended ones. Only assignments with no
                    // end date, or an end date after now, go on to the role lookup: an assignment
                    // that ended yesterday is stored here, but its role is not added.
                    guRoleMap.put(gur.getRoleId(), gur);
                    if (gur.getEndAssociationDate() == null || gur.getEndAssociationDate().after(new Date())) {
                        Role role = idcUtil.getRoleWithPolicies(gur.getRoleId(), roleMap, configuration, context);
                        if (role != null){
                            // Roles with no catalog entry, or a catalog entry that is not
                            // certifiable, are logged and skipped. The continue moves on to the
                            // next assignment.
                            if (role.getCatalog() == null || !role.getCatalog().isCertifiable()) {
                                logger.warning("role :" + role.getName() + " is not certifiable or " 
                                             + "does not appear in the catalog, wont be included in certification");
                                continue;
                            }
                            roles.add(role);
                        }
                    }
                }
                // Replaces the user's roles with the filtered list. The IDC-role loop below reads
                // only this list.
                user.setRoles(roles);
            
                }
            
                sw2.stop();
                
                logger.log(Level.FINE, "loaded Accounts, Roles and Policies" +
                                             " for " + userIds.size() + " userIds, took " + sw2);
                
                for (User gu : users) {
                    logger.log(Level.FINE, " --> user: " + gu.getUserName());
                    
                    // Inactive users are dropped only when the configuration asks for active users
                    // only. Dropped users add no organization or manager ids.
                    if (!gu.getStatus().equals(User.UserStatus.Active) && idcUtil.includeActiveUsersOnly(configuration))
                        continue;
                    
                    IDCUser idcUser = idcUtil.createIDCUserFromUser(gu);

                    // With auto-claim on, every included user's line item is marked claimed by
                    // System when it is built. The matching claim event is inserted only after all
                    // batches are persisted.
                    if (configuration.isAllowAutoClaim()) {
                        
                        idcUser.setWorksForMe(IdentityCertification.LINE_ITEM_CLAIMED);
                        idcUser.setCertificationDate(new Date());
                        idcUser.setCertifiedBy("System");
                        
                    }
                
                    // -1: roles are not certified, 0: all roles, 1: high risk roles, 2: selected roles
                    if (configuration.getCertifyUserRoles() != -1) {
                        List<IDCUserRole> idcRoles = new ArrayList<IDCUserRole>();
                        IDCUserRole idcRole;
                
                        for (Object roleObj : gu.getRoles()) {
                            Role role = (Role)roleObj;
                
                            // Finds the assignment for this role through the user's inner map. If
                            // a user has several assignments for the same role id, the last one
                            // stored wins.
                            UserRoleAssignment gur = userRoleAssociationMap.get(gu.getId()).get(role.getId());
                
                            // Option 0 takes every kept role. Option 1 takes a role only when its
                            // assignment exists and its summary risk equals RISK_LEVEL_HIGH. For
                            // example, a role with a medium summary risk is skipped under option
                            // 1.
                            if (configuration.getCertifyUserRoles() == 0 ||
                               (configuration.getCertifyUserRoles() == 1 
                                && gur != null && RiskConstants.RISK_LEVEL_HIGH.equals(gur.getSummaryRisk()))) {
                
                                idcRole = createNewIDCUserRole(role, gur, catMap);
                                idcRoles.add(idcRole);                    
                            }
                            else if (configuration.getCertifyUserRoles() == 2) {
                                // Read again for each role. A role is added only if its IAM id is
                                // in this list.
                                List<Long> selectedRoleIds = configuration.getSelectedRoleIds();
                                logger.log(Level.FINE, "looking for selected role ids:" + selectedRoleIds);
                                if (selectedRoleIds.contains(role.getId())) {
                                    idcRole = createNewIDCUserRole(role, gur, catMap);
                                    idcRoles.add(idcRole);                    
                                } else
                                    logger.log(Level.FINE, "role " + role.getName() + " not included in list, skipping" + selectedRoleIds);
                                
                            }
            
                        }
                
                        // IDC roles are set only when roles are certified. With -1 this step
                        // leaves the roles as createIDCUserFromUser made them.
                        idcUser.setRoles(idcRoles);
                    }
                
                    // add if it has any accounts and if certify User Accounts is true
                    List<IDCAccount> idcAccounts = new ArrayList<IDCAccount>();
                
                    // Depends only on the configuration, so it is the same value for every user.
                    boolean includeActiveAccountsOnly = isIncludeActiveAccountsOnly(configuration);                    
                         
                    // Chooses the account builder by entitlement option, from -1 to 4. Any other
                    // value matches no case and leaves the empty list, so the user is treated as
                    // having no accounts.
                    switch (configuration.getEntitlementOption()) {
                        case -1 :
                        {
                            logger.log(Level.FINE, "---> looking for  only Accounts");
                        	idcAccounts = CertificationUtil.createOnlyIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(), 
                            							   includeActiveAccountsOnly);

                            logger.log(Level.FINE, "---> found " + (idcAccounts != null ? idcAccounts.size() : 0) + " accounts ");
                    
                            break;
                        }
                        case 0 :
                        {
                            // Option 0 uses the builder for all accounts, with the same
                            // no-attributes and active-only flags as option -1.
                            idcAccounts = CertificationUtil.createAllIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(), 
                                                                                 includeActiveAccountsOnly);
                            break;
                        }
                        case 1:
                        {
                            logger.log(Level.FINE, "---> looking for accounts with entitlements outside role");
                        
                            idcAccounts = 
                                idcUtil.createIDCAccountsOutsideRoles(gu, 
                                                                            includeActiveAccountsOnly);
                                                                        
                            logger.log(Level.FINE, "---> found " + (idcAccounts != null ? idcAccounts.size() : 0) + 
                                     " account(s) outside role");
                                     
                            break;
                        }
                        case 2 :
                        {
                            // Option 2 is the only CertificationUtil/idcUtil builder here besides
                            // -1 and 0 that also receives the no-attributes flag.
                            idcAccounts = 
                                        idcUtil.createHighRiskIDCAccounts(gu, 
                                                                          configuration.isCertifyAccountsWithNoAttributes(),
                                                                          includeActiveAccountsOnly);
                                                                          
                            logger.log(Level.FINE, "---> found " + (idcAccounts != null ? idcAccounts.size() : 0) + " High Risk accounts");
                            
                            break;
                        }
                        case 3 :
                        {
                        
                            logger.log(Level.FINE, "---> looking for accounts and only High Risk Entitlements");
                        
                            idcAccounts = 
                                idcUtil.createOnlyHighRiskIDCAccounts(gu, 
                                                                              includeActiveAccountsOnly);
                                                                             
                            logger.log(Level.FINE, "---> found " + (idcAccounts != null ? idcAccounts.size() : 0) + " High Risk accounts");
                        
                            break;
                        }
                    
                        case 4 :
                        {
                            logger.log(Level.FINE, "---> looking for  only selected Entitlements");
                            idcAccounts = 
                                        idcUtil.createIDCAccountsForSelectedEntitlements(gu, configuration.getSelectedEntitlementIds(),
                                                                                                     includeActiveAccountsOnly);
                        
                          logger.log(Level.FINE,"---> found " + (idcAccounts != null ? idcAccounts.size() : 0) + " accounts for selected entitlements");
                            break;
                        }                    
                    }
                    
                    // A builder may return null. The exclusion test below treats null like an
                    // empty list.
                    idcUser.setAccounts(idcAccounts);
                    
                    // A user without accounts is dropped only when users without accounts are not
                    // certified and either roles are not certified or the user has no IDC roles.
                    // Example: that flag off, roles option 0, no accounts but two certifiable
                    // roles, and the user is kept.
                    if (!configuration.isCertifyUsersWithNoAccounts() && 
                        (idcAccounts == null || idcAccounts.size() <= 0)) {
                        logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " has no accounts");
                        if (configuration.getCertifyUserRoles() == -1) {
                            logger.log(Level.FINE, "---> roles are not to be certified");
                            logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " will not be included in certification");
                            continue;
                        } else if (idcUser.getRoles() == null || idcUser.getRoles().size() <= 0) {
                            logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " has no roles");
                            logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " will not be included in certification");
                            continue;
                            
                        }
                    }
            	
                    // Ids are collected only for users who reach this point. Null ids are allowed,
                    // and a HashSet keeps at most one null.
                    organizationIdsForBatch.add(gu.getOrganizationId());
                    managerIdsForBatch.add(gu.getManagerId());
                    
                    idcUsers.add(idcUser);
            
                }
            
                sw1.stop();
                logger.log(Level.FINE, "created " + idcUsers.size() + " IDC Users , took " + sw1);
                
                // Collects the distinct app instance ids across all accounts in the batch. Ten
                // accounts on two app instances give two ids.
                Set<Long> uniqueAppIds = new HashSet<Long>();
                for (IDCUser user : idcUsers) {
                    if (user.getAccounts() != null) {
                        for (IDCAccount acct : user.getAccounts())
                            uniqueAppIds.add(acct.getAppInstanceId());
                    }
                }
                
                // Resolves endpoints for those ids. findAppInstancesToSnapshot then picks the
                // subset that must be inserted as new snapshots.
                List<IDCEndPoint> idcEndPoints = getIDCEndpoints(uniqueAppIds, appIdResourceNameMap);
                List<IDCEndPoint> idcEndPointstoSnapshot = findAppInstancesToSnapshot(idcEndPoints);
                
                Map<Long, IDCEndPoint> appInstanceMap = new HashMap<Long, IDCEndPoint>();
                
                // Snapshots and their UDFs are inserted only when at least one endpoint needs it.
                if (idcEndPointstoSnapshot != null && idcEndPointstoSnapshot.size() > 0) {
                    idcManager.insertIDCEndPoints(idcEndPointstoSnapshot);
                    userCertificationManager.insertUserCertAppInstUDFs(idcEndPointstoSnapshot);
                }

                // The map is keyed by IAM endpoint id. Endpoints are entered only when they
                // already have a snapshot id. The loop that follows then adds or overwrites the
                // newly inserted snapshots, so they win over any earlier entry.
                for (IDCEndPoint ep : idcEndPoints) {
                    if (ep.getId() != null) {
                        appInstanceMap.put(ep.getIamEndPointId(), ep);
                    }
                }
                
                for (IDCEndPoint ep : idcEndPointstoSnapshot) {
                    appInstanceMap.put(ep.getIamEndPointId(), ep);
                }
                    
                //look up and set the snapshot id
                for (IDCUser user : idcUsers) {
                    if (user.getAccounts() != null) {
                        for (IDCAccount account : user.getAccounts()) {

                            // Looked up by the account's app instance id. An account whose
                            // instance is not in the map keeps its own fields and gets no snapshot
                            // id.
                            IDCEndPoint ep = appInstanceMap.get(account.getAppInstanceId());
                            if (ep != null) {
                                account.setAppInstanceSnapshotId(ep.getId());
                            
                                // The account's update date is moved up to the endpoint's when the
                                // endpoint is newer. An account updated at t1 on an endpoint
                                // updated at t2 later than t1 ends with t2. A null account date
                                // stays null.
                                if (account.getUpdateDate() != null && account.getUpdateDate().before(ep.getUpdateDate()))
                                   account.setUpdateDate(ep.getUpdateDate());
                            
                                // Description, audit objective, category, data owner, display name
                                // and type are overwritten with the endpoint's values.
                                account.setDescription(ep.getEntityDescription());
                                account.setAuditObjective(ep.getAuditObjective());
                                account.setCategory(ep.getCategory());
                                account.setDataOwner(ep.getDataOwner());
                                account.setEntityDisplayName(ep.getEntityDisplayName());
                                account.setEntityType(ep.getEntityType());                        
                            }
                        }
                    }
                }
                
                // Fills organization and manager data on this batch's IDC users from the batch id
                // sets and the shared name maps.
                userCertificationManager.populateOrgAndManagerInfoForUsers(idcUsers,
                                                                   organizationIdsForBatch,
                                                                   organizationIdNameMap,
                                                                   managerIdsForBatch,
                                                                   managerIdUsernameMap);
                
                // A second stop check after all loading but before persistence, so a stop request
                // keeps this batch from being written.
                if (taskObj != null && taskObj.isStop()) {
                    logger.logp(Level.WARNING, getClass().getName(), METHODNAME,
                                LRB.getLocalizedStringByServerLocale("IAM-8030136",
                                                                     new String[] {userIdsBatcher.getCurrentBatchNumber() + "",
                                                                                   userIdsBatcher.getNumberOfBatches() + "",
                                                                                   certificationName}));
                    idcManager.deleteCertification(idc);
                    return null;
                }
                
                // Adds the count returned for the persisted batch.
                totalIDCUsers += userCertificationManager.persistUsersBatch(idc, idcUsers, previousCertifications);
                
                long batchTimeSecs = (System.currentTimeMillis() - batchTime)/1000;
                logger.info("createUserCertification: Finished batch " + userIdsBatcher.getCurrentBatchNumber() 
                            + " of " + userIdsBatcher.getNumberOfBatches()
                            + " for certification " + certificationName
                            + ". Time taken: " + batchTimeSecs + " (secs)");
                
                // Advances to the next batch. Without this call hasValues() would stay true for
                // the same batch.
                userIdsBatcher.next();
            
            }
            
            // Reached when no batch persisted any user, including the case of no batches at all.
            // The message depends on whether the run was incremental, and the stored certification
            // is deleted.
            if (totalIDCUsers <= 0) {
                String messageId =  
                    incremental ? 
                  "IAM-8030020" : 
                  "IAM-8030024";
                context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[] {certificationName}));
                logger.fine("Certification '" + 
                                     idc.getName() + "' has no users to certify");
                idcManager.deleteCertification(idc);
                return null;
            }
            
            // The task is created only after at least one user is persisted. Its uid ties the
            // scheduled event and the P1 event to it.
            String taskUid = userCertificationManager.initializeCertificationTask(idc);
            
            insertGenerateScheduledEvent(idc, taskUid);
            
            actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid);

            // Inserts the claim event that matches the line items marked claimed during batch
            // building.
            if (configuration.isAllowAutoClaim()) {
                insertClaimAutomaticallyEvent(idc);
            }
           
            // Notifications go out last, after the task and all events exist.
            idcUtil.sendNotifications(idc);
            
            sw.stop();
            logCertification("certification created, took " + sw, idc); 
        
        return idc;
    }

    /**
     * Builds an IDCUserRole in layers, where each later step overrides the earlier one. First,
     * bean properties copied from the role. Next, the role's own name, description and id. Then
     * risk and provisioning data from the assignment, which must not be null because it is read
     * without a check. Last, catalog values, which replace the name and description again.
     */
    private IDCUserRole createNewIDCUserRole(Role role, 
                                             UserRoleAssignment gur,
                                             Map<Long, String> catMap) {
        // Excluding id keeps the role's id from becoming the IDC role's own id. The IAM role id is
        // set separately below. Accounts, roles and policies are not copied.
        List<String> excludeProperties = new ArrayList<String>();
        
        excludeProperties.add("class");
        excludeProperties.add("new");
        excludeProperties.add("id");
        excludeProperties.add("accounts");
        excludeProperties.add("roles");
        excludeProperties.add("policies");
        
        IDCUserRole idcRole = new IDCUserRole();
        
        BeanWrapper rbw = new BeanWrapperImpl(idcRole);
        // The true argument makes Spring ignore properties that IDCUserRole does not have, instead
        // of throwing NotWritablePropertyException.
        rbw.setPropertyValues(CertificationUtil.getPropertyValues(role, excludeProperties), true);
        
        idcRole.setRoleName(role.getName());
        idcRole.setRoleDescription(role.getDescription());
        idcRole.setIAMRoleId(role.getId());
        
        idcRole.setSummaryRisk(gur.getSummaryRisk());
        idcRole.setUserRoleItemRisk(gur.getItemRisk());
        idcRole.setOpenSodViolations(gur.getOpenSod());
        idcRole.setLastCertificationDecision(gur.getLastCertificationDecision());
        idcRole.setProvisioningMethod(gur.getProvisioningMethod());
        idcRole.setLastCertRisk(gur.getLastCertRisk());
        idcRole.setProvMechRisk(gur.getProvMechRisk());
        idcRole.setProvisionedBy(gur.getProvisionedBy());
        
        if (role.getCatalog() != null) {
            idcRole.setAuditObjective(role.getCatalog().getAuditObjectives());
            idcRole.setEntityDisplayName(role.getCatalog().getEntityDisplayName());
            // When a catalog is present, its entity type must not be null, because toString is
            // called on it.
            idcRole.setEntityType(role.getCatalog().getEntityType().toString());
            idcRole.setCategory(role.getCatalog().getCategoryName());
            idcRole.setRoleName(role.getCatalog().getEntityName());
            idcRole.setRoleDescription(role.getCatalog().getEntityDescription());
            // The catalog stores the certifier user id as a string. A value that is not numeric
            // makes parseLong throw NumberFormatException.
            if (role.getCatalog().getCertifierUser() != null)
                idcRole.setDataOwner(Long.parseLong(role.getCatalog().getCertifierUser()));
        }
        
        // The UDF map is copied only when it has at least one entry.
        if (role.getUdfAttributeMap() != null && role.getUdfAttributeMap().size() > 0)
            idcRole.setUdfMap(role.getUdfAttributeMap());

        // Looks up the name for the category id that the bean copy set. An id missing from catMap
        // leaves the name null.
        idcRole.setRoleCategoryName(catMap.get(idcRole.getRoleCategoryId()));
        
        return idcRole;
    }

    /**
     * Moves the given user items of origCert to a new certification for newReviewer. It returns
     * null for a null or empty id set. It throws SelfCertificationException before anything is
     * stored if the new reviewer would certify their own items.
     */
    @Override
    public IdentityCertification createCertFromItems(IdentityCertification origCert,
                                                     User origReviewer,
                                                     User newReviewer,
                                                     Set<Long> userEntityIds,
                                                     String comments) throws InvalidArgumentException,
                                                                             SelfCertificationException {
        String METHODNAME = "createCertFromItems";
        logger.fine("Creating new certification from user item list based on certification: " + origCert.getName());
        logger.fine("==> Original Certifier Id: " + origReviewer.getId());
        logger.fine("==> New Certifier Id: " + newReviewer.getId());
        if (userEntityIds == null || userEntityIds.isEmpty()) {
            logger.fine("==> Empty or null list of users. No items to reassign.");
            return null;
        }
        logger.fine("==> Number of user items: " + userEntityIds.size());
        boolean result = userCertificationManager.isSelfCertificationProblem(origCert.getConfiguration(), newReviewer.getId(), userEntityIds);
        if (result) {
            SelfCertificationException exceptionToThrow = new SelfCertificationException("IAM-8010057",
                                                                                            new String[] {newReviewer.getUserName()});
            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }
        // The steps run in a fixed order: initialize the new certification, store it, copy the
        // items from the original (which yields the task uid), then record the reassign and P1
        // events with that uid.
        IdentityCertification newCert = initializeNewCertForReassign(origCert, origReviewer, newReviewer);
        idcManager.initializeCertification(newCert);
        String newTaskUid = userCertificationManager.populateUserCertificationWithItems(origCert, newCert, newReviewer, userEntityIds);
        insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
        actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid);

        // The auto-claim setting is read from the new certification's configuration, which
        // initializeNewCertForReassign derived from the original.
        if (newCert.getConfiguration().isAllowAutoClaim()) {
            insertClaimAutomaticallyEvent(newCert);
        }

        idcUtil.sendNotifications(newCert);
        
        logger.fine("Created new certification from user item list based on certification: " + origCert.getName());
        return newCert;
    }
    
    /**
     * Injection point for the manager. It must be called before either create method is used.
     */
    public void setUserCertificationManager(UserCertificationManager userCertManager) {
        userCertificationManager = userCertManager;
    }
}
