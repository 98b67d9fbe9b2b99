/*
 * Builds role certifications. It checks the certifier, resolves the configuration and creates and
 * stores a certification record. It then walks the requested role ids in batches: for each
 * certifiable role it loads policies and members as the configuration asks, turns the role into an
 * IDCRole snapshot, and persists each batch before moving to the next. If no role was persisted,
 * or a running task asks to stop, the certification is deleted and null is returned; otherwise a
 * workflow task is set up, action events are recorded and notifications are sent. A second path
 * builds a new certification from selected role items of an existing one, with a new reviewer.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RolePolicyAssociation;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.util.StopWatch;

/**
 * Relies on collaborators reached through AbstractCertificationHelper (idcManager, policyService,
 * roleService, certificationTaskManager, actionHistoryHelper, idcUtil, logger) plus the injected
 * roleCertificationManager, which does the batch persistence and item population.
 */
public class RoleCertificationHelperImpl extends AbstractCertificationHelper
        implements RoleCertificationHelper {

    /**
     * Public type label for role certifications; the creation path below passes the numeric type
     * argument 12 to the shared helper methods rather than this string.
     */
    public static final String CERT_TYPE = "Role";
    /**
     * Injected through setRoleCertificationManager; both creation methods call it without a null
     * check, so it must be set before either runs.
     */
    private RoleCertificationManager roleCertificationManager;

    /**
     * Convenience overload with no business unit: it forwards null as businessUnitId and keeps
     * every other argument, including the user filter.
     */
    @Override
    public IdentityCertification createRoleCertification(String certificationName,
            User certifier,
            boolean incremental,
            Date incrementalBaseDate,
            boolean incrementalWithPreviousStatus,
            Date certificationPeriod,
            Date certificationEndDate,
            Set<Long> roleIds,
            Set<Long> setOfUserIds,
            IDCConfiguration configuration,
            String certificationCreator,
            CertificationCreationContext context
            ) throws AlreadyExistsException, InvalidArgumentException {
        return createRoleCertification(certificationName, certifier, incremental,
                incrementalBaseDate, incrementalWithPreviousStatus,
                null,
                certificationPeriod, certificationEndDate, roleIds, setOfUserIds,
                configuration,
                certificationCreator,
                context);
    }

    /**
     * Overload with a business unit but no user filter: it forwards null as userIds, so every
     * member of each role is considered before self-certification filtering.
     */
    @Override
    @Deprecated
    public IdentityCertification createRoleCertification(String certificationName,
                User certifier,
                boolean incremental,
                Date incrementalBaseDate,
                boolean incrementalWithPreviousStatus,
                Long businessUnitId,
                Date certificationPeriod,
                Date certificationEndDate,
                Set<Long> roleIds,
                IDCConfiguration configuration,
                String certificationCreator,
                CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException {

        return createRoleCertification(certificationName, certifier, incremental,
                incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId,
                certificationPeriod, certificationEndDate, roleIds, null,
                configuration, certificationCreator, context);

    }

    /**
     * Returns null, with a localized message in the context, when the certifier is invalid, when
     * the creation task is stopped, or when no role is persisted; a CertificationWorkflowException
     * from task setup is rethrown after adding a message.
     */
    @Override
    public IdentityCertification createRoleCertification(
            String certificationName,
            User certifier,
            boolean incremental,
            Date incrementalBaseDate,
            boolean incrementalWithPreviousStatus,
            Long businessUnitId,
            Date certificationPeriod,
            Date certificationEndDate,
            Set<Long> roleIds,
            Set<Long> userIds,
            IDCConfiguration configuration,
            String certificationCreator,
            CertificationCreationContext context
            ) throws AlreadyExistsException, InvalidArgumentException {

        final String METHODNAME="createRoleCertification";

        // Reads the helper field once into a local used for loading roles, building IDC policies
        // and users, and sending notifications.
        CertificationUtil idcUtil=this.idcUtil;
        if(!CertificationUtil.isValidCertifier(certifier)) {
            // The certifier may be null here, so the message and log fall back to an empty string
            // instead of calling getUserName or getFullName on it.
            context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[]{certificationName, certifier!=null?certifier.getUserName():""}));
            logger.warning("---> Invalid certifier selection for certification "+certificationName);
            logger.warning("---> Certifier is not valid(may be inactive user). Skipping certification "+certificationName+" for this certifier: "+(certifier!=null?certifier.getFullName():""));
            return null;
        }
        // Configuration falls back in two steps: the caller's object, then the stored
        // configuration, then a new default IDCConfiguration, so the code below never sees a null
        // configuration.
        if (configuration == null) {
            configuration = loadConfiguration();
            if (configuration == null) {
                configuration = new IDCConfiguration();
            }
        }
        // load default configuration as we need
        // to know if we are going to skip step 1
        // if so, then we simulate "Claim Automatically"

        // check if this certifier has any open certs of same type and BU
        //
        checkMultipleOpenCertifications(
                12,
                certifier.getId(),
                businessUnitId, configuration);
        // Spring StopWatch that times the whole creation; it is stopped and reported through
        // logCertification only on the success path.
        StopWatch sw = new StopWatch();
        sw.start("createCertification");

        logger.fine("---> creating " + (incremental ? "incremental" : "full") + " type 'role'"
                + " certification '" + certificationName + "'");
        //
        IdentityCertification idc = initialize(certificationName,
                12, certifier, incremental,
                incrementalBaseDate, incrementalWithPreviousStatus,
                businessUnitId,
                certificationPeriod, certificationEndDate,
                configuration,
                certificationCreator);

        List<String> excludeProperties = new ArrayList<String>();
        excludeProperties.add("class");
        excludeProperties.add("new");
        excludeProperties.add("id");
        excludeProperties.add("globalUsers");
        excludeProperties.add("getGlobalUserAssociations");
        excludeProperties.add("policies");
        excludeProperties.add("roles");


        // True when auto-claim is allowed or step 1 is skipped; for example allowAutoClaim false
        // with skipRoleOwnerStep1 true still gives true, and then every built IDCRole is marked
        // certified by "System" and a claim-automatically event is recorded at the end.
        boolean defaultRoleBelongsToMe= configuration.isAllowAutoClaim();
        if(configuration.isSkipRoleOwnerStep1()) defaultRoleBelongsToMe=true;

        // May be null when creation is not driven by a scheduled task, which is why both stop
        // checks test it before calling isStop.
        TaskSupport taskObj = context.getCertificationCreationTask();

        // Running sum of the counts returned by persistRolesBatch across all batches; it decides
        // whether the certification is kept.
        int totalIDCRoles=0;
        // everything is in place, persist it
        //
        idcManager.initializeCertification(idc);
        // Fetched once before batching and passed to every persistRolesBatch call.
        List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);

        // Per-phase timers shared across all batches; each resume/suspend pair adds time and an
        // item count, and the combined figures are logged at fine level after every batch.
        MTSRMStopWatches stopWatches=new MTSRMStopWatches("Begin createRoleCertification batch size: "+getRolesBatchSize());
        SRMStopWatch getRoles=stopWatches.getStopWatch("idcUtil.getRoles()");
        SRMStopWatch loadPolicies=stopWatches.getStopWatch("policyService.loadPoliciesByRole");
        SRMStopWatch getUsersByRole=stopWatches.getStopWatch("roleService.getUsersByRole");
        SRMStopWatch getRoleUserAssignments=stopWatches.getStopWatch("roleService.getRoleUserAssignments");
        SRMStopWatch RolePolicies=stopWatches.getStopWatch("Certify Role Policies");
        SRMStopWatch compareUsers=stopWatches.getStopWatch("User Role copy (beanUtils)");
        SRMStopWatch persistBatch=stopWatches.getStopWatch("persistRolesBatch");

        //Cache org id names and manager names as we don't need to lookup again for each individual user
        Map<Long,String> organizationIdNameMap = new HashMap<Long,String>();
        // Both name caches sit outside the batch loop and go to
        // populateOrgAndManagerInfoForRoleUsers on every batch, so names resolved in one batch can
        // serve later batches.
        Map<Long,String> managerIdUsernameMap = new HashMap<Long,String>();

        // Lookup mapping of IAM endpoint id to application/system/endpoint resource info
        Map<Long, String> appIdResourceNameMap = idcManager.getAppInstanceResourceTypeMap();
        // A null map from the manager is replaced by an empty one so getIDCEndpoints always
        // receives a map.
        if (appIdResourceNameMap == null) {
            appIdResourceNameMap = new HashMap<Long, String>();
        }

        // Splits the requested role ids into batches of getRolesBatchSize(); the loop reads the
        // current batch with getValues and advances with next at the end of each pass.
        ListBatcher<Long> roleIdsBatcher = new ListBatcher<Long>(roleIds, getRolesBatchSize());
        while (roleIdsBatcher.hasValues()) {

            long batchTime = System.currentTimeMillis();

            logger.info("createRoleCertification: Starting batch " + roleIdsBatcher.getCurrentBatchNumber() + " of " + roleIdsBatcher.getNumberOfBatches() + " for certification " + certificationName);
           // Stop now?
           if (taskObj != null && taskObj.isStop()) {
               // First stop check, before the batch is fetched: the already-initialised
               // certification is deleted and null is returned, so a stop leaves the caller with
               // no certification.
               final String batchNum = ""+roleIdsBatcher.getCurrentBatchNumber();
               final String numBatches = ""+roleIdsBatcher.getNumberOfBatches();
               logger.logp(Level.WARNING, getClass().getName(), METHODNAME,
                       LRB.getLocalizedStringByServerLocale("IAM-8030135", new String[]{batchNum, numBatches, certificationName}));
               idcManager.deleteCertification(idc);
               return null;
           }

            // Now get roles
            getRoles.resume();
            // Loads the Role objects for the current batch of ids only.
            List<Role> roles = idcUtil.getRoles(roleIdsBatcher.getValues());
            // Organization and manager ids gathered from the active members built in this batch;
            // they drive the name lookup after the role loop.
            Set<Long> organizationIdsForBatch=new HashSet<Long>();
            Set<Long> managerIdsForBatch=new HashSet<Long>();
            // Suspending with the role count records how many roles this fetch returned.
            getRoles.suspend(roles.size());

            logger.fine("creating IDC Roles...");
            List<IDCRole> idcRoles = new ArrayList<IDCRole>();
            for (Role role : roles) {
                logger.fine(" --> role: " + role.getName());
                // Roles with no catalog entry, or whose catalog entry is not certifiable, are
                // skipped with a context message and never reach the IDCRole list.
                if (role.getCatalog() == null || !role.getCatalog().isCertifiable()) {
                    context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030127", new String[]{role.getName()}));
                    logger.warning("role :" + role.getName() + " is not certifiable or "
                            + "does not appear in the catalog, wont be included in certification");
                    continue;
                }


                // load policies
                //
                if(configuration.isCertifyRolePolicies()) {
                    logger.fine(" --> loading policies for role: " + role.getName());
                    loadPolicies.resume();
                    // Policies are attached to the Role object itself, which is what the
                    // app-instance scan and the IDC policy step read from later.
                    List<Policy> _policies = policyService.loadPoliciesByRole(role, context);
                    if (_policies != null) {
                        role.setPolicies(_policies);
                    } else {
                        // A null result becomes an empty list, so role.getPolicies() is non-null
                        // whenever policies are certified; such a role with zero policies and zero
                        // members still qualifies for an IDCRole.
                        role.setPolicies(new ArrayList<Policy>());
                    }
                    loadPolicies.suspend(_policies!=null?_policies.size():0);
                }

                // load users
                if(configuration.isCertifyRoleMembers()) {
                    getUsersByRole.resume();
                    logger.fine(" --> loading users for role: " + role.getName());
                    List<User> _globalUsers = roleService.getUsersByRole(role.getId());
                    getUsersByRole.suspend(_globalUsers!=null?_globalUsers.size():0);
                    if (_globalUsers != null) {
                        // A null or empty userIds set means no filtering; otherwise members whose
                        // id is not in the set are removed in place through the iterator.
                        if (userIds != null && !userIds.isEmpty()) { // we dont process all users. only the ones included in the certification
                            logger.fine("have to include only selected users: " + userIds);
                            Iterator<User> iter = _globalUsers.iterator();
                            while (iter.hasNext()) {
                                User u = iter.next();
                                if (!userIds.contains(u.getId())) {
                                    iter.remove();
                                    logger.fine(" user: " + u.getUserName() + " skipped as its not included in "
                                            + " list of users to be included");
                                }
                            }
                        }
                        // Removes the certifier from the member list by id comparison, so nobody
                        // reviews their own membership when self-certification is disallowed.
                        if(configuration.isDisallowSelfCertification()) {
                            logger.fine("self certification is disabled");
                            Iterator<User> iter = _globalUsers.iterator();
                            while (iter.hasNext()) {
                                User u = iter.next();
                                if (certifier.getId().equals(u.getId())) {
                                    iter.remove();
                                    logger.fine(" user: " + u.getUserName() + " wont be included as he is the certifier and "
                                            + " self certification is disabled");
                                }
                            }
                        }

                        // Only set when the service returned a list; with a null result the role
                        // keeps whatever users it already had.
                        role.setUsers(_globalUsers);
                        logger.fine(" --> found : " + _globalUsers.size() + " users for role");
                    }

                    // load user to role associations
                    //
                    logger.fine(" --> loading user to role associations for role: " + role.getName());
                    getRoleUserAssignments.resume();
                    // Assignments are loaded for the whole role, not just the filtered members;
                    // later they are looked up by user id for each kept member.
                    List<UserRoleAssignment> _globalUserRoles = roleService.getRoleUserAssignments(role);
                    getRoleUserAssignments.suspend(_globalUserRoles!=null?_globalUserRoles.size():0);
                    if (_globalUserRoles != null) {
                        role.setUserRoleAssignments(_globalUserRoles);
                        logger.fine(" --> found : " + _globalUserRoles.size() + " user assignments for role");
                    }
                } else {
                    logger.fine("certifyRoleMembers is false, no role memebers would be included");
                }
                // create a hash map that has the application IAM instance id as key, and all the information we need in the value
                Map<Long, IDCEndPoint> appInstanceMap = new HashMap<Long, IDCEndPoint>();
                // Collects application instance ids from the policies of every role in this batch
                // list that already has policies set, not only the current role.
                if(configuration.isCertifyRolePolicies()) {
                    RolePolicies.resume();
                    Set<Long> appInstanceIds = new HashSet<Long>();
                    for (Role rol : roles) {
                        List<Policy> policiesInRole = rol.getPolicies();
                        if (policiesInRole != null) {
                            for (Policy policy : policiesInRole) {
                                List<ApplicationInstance> applicationInstances = policy.getApplicationInstances();
                                if (applicationInstances != null && applicationInstances.size() > 0) {
                                    for (ApplicationInstance applicationInstance : applicationInstances) {
                                        appInstanceIds.add(applicationInstance.getId());
                                    }
                                }
                            }
                        }
                    }
                    // Get all the information about the application instances referenced by the policies loaded in this batch
                    List<IDCEndPoint> idcEndPoints = getIDCEndpoints(appInstanceIds, appIdResourceNameMap);
                    // The subset that still needs a snapshot is inserted as endpoints, and its UDF
                    // values are stored for the role certification, before the map is built.
                    List<IDCEndPoint> idcEndPointstoSnapshot = findAppInstancesToSnapshot(idcEndPoints);
                    if(idcEndPointstoSnapshot!=null && idcEndPointstoSnapshot.size()>0) {
                        idcManager.insertIDCEndPoints(idcEndPointstoSnapshot);
                        roleCertificationManager.insertRoleCertAppInstUDFs(idcEndPointstoSnapshot);
                    }

                    // Endpoints without an id are left out; the snapshot entries are put
                    // afterwards, so for the same IAM endpoint id the freshly snapshotted entry
                    // wins.
                    for (IDCEndPoint _ep: idcEndPoints) {
                        if(_ep.getId()!=null) { //non snapshoted endpoint don't have an ID
                            appInstanceMap.put(_ep.getIamEndPointId(), _ep);
                        }
                        }

                        for (IDCEndPoint _ep: idcEndPointstoSnapshot) {
                        appInstanceMap.put(_ep.getIamEndPointId(), _ep);
                    }

                    RolePolicies.suspend();
                }

                // A role becomes an IDCRole when policies are certified (the list is then
                // non-null, possibly empty), or when members are certified and at least one member
                // survives filtering; for example, with only members certified and every member
                // filtered out, the role is dropped.
                if( (configuration.isCertifyRolePolicies() && role.getPolicies()!=null) ||
                    (configuration.isCertifyRoleMembers() && (role.getUsers()!=null && !role.getUsers().isEmpty()) )) {

                    // Copies only scalar role and catalog fields; policies and users are attached
                    // separately below.
                    IDCRole idcr = copyIAMRole(role);

                    logger.fine(" --> created IDCRole name: " + idcr.getRoleName() + " id: "
                         + idcr.getId() + " IamId: " + idcr.getIAMRoleId());

                     // create IDC policies to be associated with IDC role
                     //
                     if(configuration.isCertifyRolePolicies() && role.getPolicies()!=null) {
                         // Guards against the same policy id appearing twice in the role's list,
                         // so each policy yields IDC policies only once.
                         Set<Long> uniquePolicyIds = new HashSet<Long>();
                         logger.fine("----> creating IDC Policy");
                         // Risk and last-decision values are keyed by policy id from the role's
                         // policy associations; a policy with no association gets null for all
                         // three when passed on.
                         Map<Long, Integer> policyIdSummaryRiskMap =new HashMap<Long, Integer>();
                         Map<Long, Integer> policyIdItemRiskMap =new HashMap<Long, Integer>();
                         Map<Long, Integer> policyIdLastCertificationMap=new HashMap<Long, Integer>();
                         if(role.getPolicyAssociations()!=null) {
                             for(RolePolicyAssociation rpa: role.getPolicyAssociations()) {
                                 policyIdSummaryRiskMap.put(rpa.getPolicyId(), rpa.getSummaryRisk());
                                 policyIdItemRiskMap.put(rpa.getPolicyId(), rpa.getItemRisk());
                                 policyIdLastCertificationMap.put(rpa.getPolicyId(), rpa.getLastCertificationDecision());
                             }
                         }


                        for (Policy p : role.getPolicies()) {
                            if(p!=null && !uniquePolicyIds.contains(p.getId())) {
                                // The endpoint map built above lets each IDC policy link to the
                                // snapshotted application instance data.
                                List<IDCPolicy> idcps = idcUtil.createIDCPoliciesFromPolicy(p,policyIdSummaryRiskMap.get(p.getId()),policyIdItemRiskMap.get(p.getId()),policyIdLastCertificationMap.get(p.getId()), appInstanceMap);
                                if (idcps != null) {
                                    if (idcr.getPolicies()==null)
                                        idcr.setPolicies(new ArrayList<IDCPolicy>());
                                    idcr.getPolicies().addAll(idcps);
                                }
                                uniquePolicyIds.add(p.getId());
                            }
                        }
                        // Logs the count of IDC policies attached; a role whose policies all
                        // yielded null keeps a null policy list.
                        if(idcr.getPolicies()!=null)
                            logger.fine("----> created "+idcr.getPolicies().size()+" IDC Policies");
                    } // end if include policies

                    // create IDC users to be associated with IDC role
                    //
                    if (configuration.isCertifyRoleMembers() && role.getUsers()!=null) {
                        // By this point role.getUsers() holds only the members left after the
                        // user-id and self-certification filters.
                        logger.fine(" ---> role.getGlobalUsers.size = " + role.getUsers().size());

                        List<IDCRoleUser> users = new ArrayList<IDCRoleUser>();

                            List<UserRoleAssignment> gurCollection = role.getUserRoleAssignments();
                            // Indexes assignments by user id; if two assignments share a user id
                            // the later one replaces the earlier.
                            Map<Long,UserRoleAssignment> userIdToAssociation = new HashMap<Long,UserRoleAssignment>();
                            if(gurCollection!=null) {
                                Iterator gurIter = gurCollection.iterator();
                                while (gurIter.hasNext()) {
                                    UserRoleAssignment gur = (UserRoleAssignment) gurIter.next();
                                    userIdToAssociation.put(gur.getUserId(), gur);
                                }
                            }

                            compareUsers.resume();
                            for (User gu : role.getUsers()) {
                                new MTSRMStopWatches("HERE Stats individual user processing "+role.getUsers().size()+" users");
                                // Only Active members become IDCRoleUsers; each one copies
                                // provisioning and risk data from its assignment, so every active
                                // member is expected to have an entry in userIdToAssociation.
                                if (gu.getStatus().equals(User.UserStatus.Active)) {
                                    IDCRoleUser idcUser = idcUtil.createIDCRoleUserFromUser(gu);
                                    idcUser.setIamUserId(gu.getId());
                                    UserRoleAssignment uraTmp = userIdToAssociation.get(gu.getId());
                                    idcUser.setProvisioningMethod(uraTmp.getProvisioningMethod());
                                    idcUser.setProvisionedBy(uraTmp.getProvisionedBy());
                                    idcUser.setLastCertificationDecision(uraTmp.getLastCertificationDecision());
                                    idcUser.setProvMechRisk(uraTmp.getProvMechRisk());
                                    idcUser.setLastCertRisk(uraTmp.getLastCertRisk());
                                    // Ids are added even when null or repeated; the sets hold each
                                    // id once for the later name lookup.
                                    organizationIdsForBatch.add(gu.getOrganizationId());
                                    managerIdsForBatch.add(gu.getManagerId());
                                    users.add(idcUser);
                                    logger.fine(" ---> Added IDCUser: " + idcUser.getUserName() + " ID: " + idcUser.getId() + " IamID: " + idcUser.getIamUserId());
                                }
                            }
                            // The list can be empty when no member is active; the role is still
                            // added to the batch.
                            idcr.setUsers(users);
                            compareUsers.suspend(users.size());
                    } // end if include users

                    //
                    // is this role going to be certified automatically?
                    //

                    if (defaultRoleBelongsToMe) {
                        // Auto-claimed roles are stored as already certified, with the current
                        // time and "System" as certifier.
                        idcr.setCertified(IdentityCertification.STATUS_CERTIFIED);
                        idcr.setCertificationDate(new Date());
                        idcr.setCertifiedBy("System");
                    }
                    idcRoles.add(idcr);
                    }
            } // end foreach role
            // Fills organization and manager names into this batch's role users, reusing and
            // extending the shared caches.
            roleCertificationManager.populateOrgAndManagerInfoForRoleUsers(idcRoles,organizationIdsForBatch,organizationIdNameMap,managerIdsForBatch,managerIdUsernameMap);

            // Stop now?
           if (taskObj !=null && taskObj.isStop()) {
               // Second stop check, after building the batch but before persisting it, so a stop
               // here also deletes the certification and returns null.
               final String batchNum = ""+roleIdsBatcher.getCurrentBatchNumber();
               final String numBatches = ""+roleIdsBatcher.getNumberOfBatches();
               logger.logp(Level.WARNING, getClass().getName(), METHODNAME,
                       LRB.getLocalizedStringByServerLocale("IAM-8030136", new String[]{batchNum, numBatches, certificationName}));
               idcManager.deleteCertification(idc);
               return null;
               }
            persistBatch.resume();
            // Returns how many roles were actually persisted for this batch, which can differ from
            // idcRoles.size(); only this count feeds the total.
            int n = roleCertificationManager.persistRolesBatch(idc, idcRoles, previousCertifications);
            totalIDCRoles += n;
            persistBatch.suspend(n);
            // Logs the accumulated per-phase timings after each batch.
            this.logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());

            // Integer division drops the fraction; a batch taking 2,500 ms is reported as 2
            // seconds.
            long batchTimeSecs = (System.currentTimeMillis() - batchTime)/1000;
            logger.info("createRoleCertification: Finished batch " + roleIdsBatcher.getCurrentBatchNumber() + " of " + roleIdsBatcher.getNumberOfBatches() + " for certification " + certificationName + ". Time taken: " + batchTimeSecs + " (secs)");

            // Advances the batcher; without it hasValues would keep returning the same batch.
            roleIdsBatcher.next();
        } // end while hasNext Batch
        // validate that we have at least one role that is going to be certified
        //

        if (totalIDCRoles<=0) {
            // The message differs by mode: incremental runs use IAM-8030120 and full runs
            // IAM-8030119, both with the certification name.
            String messageId = incremental ? "IAM-8030120" : "IAM-8030119";
            context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[] {certificationName}));
            logger.fine("Certification '" + idc.getName() + "' has no roles to certify");
            // A certification with no persisted roles is removed rather than left empty, and the
            // caller gets null.
            idcManager.deleteCertification(idc);
            return null;
        }

        try {
            // Starts the workflow for the certifier; on failure a localized message is added to
            // the context and the same exception propagates.
            roleCertificationManager.initializeCertificationTask(idc, idc.getCertifier());
        } catch (CertificationWorkflowException wfe) {
            context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030131", new String[0]));
            throw wfe;
        }

        // Only the first task's uid is used as the first-stage task id; with no task info it stays
        // null and the events below are recorded with a null uid.
        List<CertificationTaskInfo> certTaskInfo = certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
        //we return only 1 uid for first stage
        String taskUid = null;
        if(!certTaskInfo.isEmpty()) {
            taskUid = certTaskInfo.get(0).getUid();
        }

        // insert "generated" action event
        //
        insertGenerateScheduledEvent(idc,taskUid);
        // The enter-phase-1 event uses the certification's own create date rather than the current
        // time.
        actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(),  taskUid);

        // Recorded only when the roles were auto-certified above, so the history matches the
        // stored role status.
        if(defaultRoleBelongsToMe) insertClaimAutomaticallyEvent(idc);

        // send notification
        //
        idcUtil.sendNotifications(idc);

        // Stops the whole-run timer; its summary is part of the final log message.
        sw.stop();
        logCertification("certification created, took " + sw, idc);

        return idc;
    }


    /**
     * Returns an empty IDCRole for a null role. The role name is set from the role and then
     * replaced by the catalog entity name whenever a catalog is present.
     */
    private IDCRole copyIAMRole(Role role) {
        // copy properties, but dont copy policies/users
        IDCRole r = new IDCRole();
        if(role!=null) {
            r.setRoleName(role.getName());
            r.setIamRoleId(role.getId());
            r.setCreateDate(role.getCreateDate());
            r.setCreateUser(role.getCreatedBy());
            r.setUpdateDate(role.getUpdateDate());
            r.setUpdateUser(role.getUpdatedBy());
            r.setRoleDescription(role.getDescription());
            r.setItemRisk(role.getItemRisk());
            if(role.getCatalog()!=null) {
                r.setAuditObjective(role.getCatalog().getAuditObjectives());
                r.setRoleName(role.getCatalog().getEntityName());
                r.setEntityDisplayName(role.getCatalog().getEntityDisplayName());
                r.setEntityType(role.getCatalog().getEntityType().toString());
                r.setCategory(role.getCatalog().getCategoryName());
                if(role.getCatalog().getCertifierUser()!=null)
                    r.setDataOwner(Long.parseLong(role.getCatalog().getCertifierUser()));
                // The UDF map is copied only when it has entries, so a role with an empty map
                // leaves the IDCRole's UDF map unset.
                if(role.getUdfAttributeMap()!=null && role.getUdfAttributeMap().size()>0) {
                    r.setUdfMap(role.getUdfAttributeMap());
                }
            }

            // Set last updated date to most recent of catalog and object last updated.
            if (role.getCatalog() != null && role.getCatalog().getUpdateDate() != null && (role.getUpdateDate() == null || role.getUpdateDate().before(role.getCatalog().getUpdateDate()))) {
                r.setUpdateDate(role.getCatalog().getUpdateDate());
            }
        }
        return r;
    }

    /**
     * Setter injection point for the manager used in batch persistence, org/manager enrichment,
     * task setup and item population.
     */
    public void setRoleCertificationManager(
            RoleCertificationManager roleCertificationManager) {
        this.roleCertificationManager = roleCertificationManager;
    }

    /**
     * Returns null and creates nothing when roleEntityIds is null or empty; otherwise the new
     * certification is initialised from the original, stored, filled with the chosen role items,
     * recorded in action history and announced by notification.
     */
    @Override
    public IdentityCertification createCertFromItems(
            IdentityCertification origCert, User origReviewer, User newReviewer,
            Set<Long> roleEntityIds, String comments)
            throws InvalidArgumentException {

        logger.fine("Creating new role certification from role item list based on certification: "+origCert.getName());
        logger.fine("==> Original Certifier Id: " + origReviewer.getId());
        logger.fine("==> New Certifier Id: " + newReviewer.getId());
        IdentityCertification newCert=null;
        if(roleEntityIds!=null && !roleEntityIds.isEmpty()) {
            logger.fine("==> Number of role items: " + roleEntityIds.size());
            // Builds the new certification from the original and swaps the reviewer before it is
            // stored.
            newCert=initializeNewCertForReassign(origCert,origReviewer,newReviewer);

            idcManager.initializeCertification(newCert);

            // Copies the selected role items from the original certification into the new one and
            // returns the uid of the new task used for the events below.
            String newTaskUid=roleCertificationManager.populateRoleCertificationWithItems(origCert,newCert,newReviewer,roleEntityIds);

            // Insert Generate Reassign action history record
            insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
            actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid);

            // Only allowAutoClaim is checked here; the skip-step-1 setting that also triggers
            // auto-claim in createRoleCertification is not considered.
            if(newCert.getConfiguration().isAllowAutoClaim()) insertClaimAutomaticallyEvent(newCert);

            // Send the email notifications for the tasks that are already made "READY"
            idcUtil.sendNotifications(newCert);
            logger.fine("Created new certification from role item list based on certification: "+origCert.getName());
        } else {
            logger.fine("==> Empty or null list of roles. No items to reassign.");
        }
        return newCert;
    }

}
