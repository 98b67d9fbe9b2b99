/*
 * Builds application instance certifications, and reassigns application instance items from an
 * existing certification into a new one. The full create method rejects an invalid certifier and
 * then creates and registers the certification. A first batched pass persists the selected
 * application instances and collects a map from instance id to entity id. A second batched pass
 * loads users and their accounts, turns them into certification users and accounts, and persists
 * them against that map. Every exit after registration deletes the certification and returns null;
 * only a certification with persisted accounts gets a task, events and notifications. Both create
 * paths rely on applicationInstanceCertificationManager being set through its setter first.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.StopWatch;

/** Implements {@link ApplicationCertificationHelper}.
 */
public class ApplicationCertificationHelperImpl extends AbstractCertificationHelper implements
                                                                       ApplicationCertificationHelper {

    public static final String CERT_TYPE = "Application";
    /**
     * Does all persistence specific to application instances: the instance batches, the user and
     * account batches, the certification task and the copying of reassigned items. It is injected
     * through setApplicationInstanceCertificationManager, and neither create path checks it for
     * null.
     */
    protected ApplicationInstanceCertificationManager applicationInstanceCertificationManager;

    /**
     * Delegates to the full overload with a null businessUnitId, so
     * checkMultipleOpenCertifications and initialize both receive null for it. The endPointIds set
     * is passed on as the application instance ids.
     */
    @Override
    public IdentityCertification createApplicationCertification(String certificationName,
                                                                User certifier,
                                                                boolean isIncremental,
                                                                Date incrementalBaseDate,
                                                                boolean isIncrementalWithPreviousStatus,
                                                                Date certificationPeriod,
                                                                Date certificationEndDate,
                                                                Set<Long> userIds,
                                                                Set<Long> endPointIds,
                                                                IDCConfiguration configuration,
                                                                String certificationCreator,
                                                                CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException {
        return createApplicationCertification(certificationName, certifier, isIncremental, incrementalBaseDate, isIncrementalWithPreviousStatus,null, certificationPeriod, certificationEndDate, userIds,endPointIds,configuration, certificationCreator, context);
    }

    /**
     * Builds an application instance certification in two batched passes: first the application
     * instances, then the users with their accounts. Returns null, rather than throwing, for an
     * invalid certifier, a failure persisting application instances, a stopped task, or a
     * certification with no accounts. Callers must handle null.
     */
    @Override
    public IdentityCertification createApplicationCertification(String certificationName,
                                                                User certifier,
                                                                boolean isIncremental,
                                                                Date incrementalBaseDate,
                                                                boolean isIncrementalWithPreviousStatus,
                                                                Long businessUnitId,
                                                                Date certificationPeriod,
                                                                Date certificationEndDate,
                                                                Set<Long> userIds,
                                                                Set<Long> appInstanceIds,
                                                                IDCConfiguration configuration,
                                                                String certificationCreator,
                                                                CertificationCreationContext context)
                    throws AlreadyExistsException, InvalidArgumentException {

        final String METHODNAME = "createApplicationCertification";
        // Filled by the first pass with one entry per persisted application instance, mapping the
        // instance id to the entity id the manager returns. The whole map is passed to every user
        // batch, so accounts in any batch can be linked to their instance's entity.
        Map<Long, Long> applicationInstanceIdsToEntityIds = new HashMap<Long, Long>();
        // May be null; each stop check below tests for null first, so a creation with no task
        // can't be stopped between batches.
        TaskSupport taskObj = context.getCertificationCreationTask();

        // An invalid certifier ends the call before anything is registered, so there is nothing to
        // delete. The summary message gets the certification name and the certifier's display
        // name, or an empty string when the certifier is null.
        if (!CertificationUtil.isValidCertifier(certifier)) {

            context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] {
                certificationName, ( (certifier != null) ? certifier.getDisplayName() : "") }));
            logger.warning("---> Invalid certifier selection for certification " + certificationName);
            logger.warning("---> Certifier is not valid(may be inactive user). Skipping certification "
                           + certificationName + " for this certifier: " + (certifier != null ? certifier.getFullName() : ""));
            return null; // ** exit **
        }

        // 16 is the application instance certification type
        checkMultipleOpenCertifications(16,
                                        certifier.getId(), businessUnitId,
                                         configuration);

        // Times the whole creation; it is stopped and logged only on the success path near the
        // end.
        StopWatch sw = new StopWatch();
        sw.start("createCertification");

        logger.log(Level.FINE, "---> creating " + (isIncremental ? "incremental" : "full") +
                   " type 'application instance' " + " certification '" + certificationName + "'");

        // Builds the certification value as type 16 from the arguments. From
        // idcManager.initializeCertification just below onward, each early return first calls
        // deleteCertification.
        IdentityCertification idc =
            initialize(certificationName, 16, certifier,
                        isIncremental, incrementalBaseDate, isIncrementalWithPreviousStatus,businessUnitId,
                        certificationPeriod, certificationEndDate, configuration,
                        certificationCreator);



        // Option 1 keeps only high risk instances and option 2 keeps only instances with high risk
        // entitlements; any other value keeps every id. The possibly reduced set is used by the
        // instance pass, the catalog lookup and the account query alike.
        int certifyResourceOptions = configuration.getCertifyResourceOptions();

        // 1: high risk application instances only, 2: application instances with high risk entitlements only
        if (certifyResourceOptions == 1) {
            appInstanceIds = applicationInstanceService.filterHighItemRiskEndpointIds(appInstanceIds);
        }
        else if (certifyResourceOptions == 2) {
            appInstanceIds = applicationInstanceService.filterHighItemRiskEntitlementEndpointIds(appInstanceIds);
        }

        // Sum of the account counts returned by each user batch persist. A total of zero or less
        // cancels the certification after the loop.
        int totalIDCAccounts = 0;
        boolean certificationHasAccounts = false;

        // Initialize Certification in OIM
        idcManager.initializeCertification(idc);
        // Loaded once and passed unchanged to every user batch persist.
        List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);

        // Derived from the configuration and passed to every account query so that accounts are
        // filtered by status.
        int accountStatus = getRequiredAccountStatus(configuration);
        
        // Any exception in this block is logged, the initialized certification is deleted and
        // null is returned, so no certification is built from a partial instance-to-entity map.
        try {
            // add a list of the properties you do not want to copy from the source to the target bean here:
            List<String> excludeProperties = new ArrayList<String>();

            //INIT CREATION OF APPLICATION INSTANCES
            ListBatcher<Long> applicationInstanceIdsBatcher = new ListBatcher<Long>(appInstanceIds, getResourcesBatchSize());

            // Each pass fetches one batch of instances, converts them and persists them, then
            // merges the returned ids into applicationInstanceIdsToEntityIds. The next() call at
            // the end of the loop is what advances it; without that call the same batch would be
            // persisted again forever.
            while (applicationInstanceIdsBatcher.hasValues())
            {
                     List<ApplicationInstance> applicationInstances = applicationInstanceService.getApplicationInstancesByIds(applicationInstanceIdsBatcher.getValues());

                     List<IDCApplicationInstance> idcApplicationInstances = new ArrayList<IDCApplicationInstance>();

                     for (ApplicationInstance applicationInstance : applicationInstances)
                     {   
                         IDCApplicationInstance idcApplicationInstance = new IDCApplicationInstance();
                         
                         // The wrapper writes straight into the new certification instance.
                         // Passing true ignores source properties that have no writable match on
                         // the target instead of throwing. Because excludeProperties is empty,
                         // every property is copied, and the explicit setters below then overwrite
                         // the ones they touch.
                         BeanWrapper bw = new BeanWrapperImpl(idcApplicationInstance);
                         bw.setPropertyValues(CertificationUtil.getPropertyValues(applicationInstance, excludeProperties), true);
                         
                         // With auto-claim, each instance is already marked certified by "System"
                         // with the creation time as its date.
                         if (configuration.isAllowAutoClaim())
                         {
                             idcApplicationInstance.setCertified(CertificationConstants.STATUS_CERTIFIED);                   
                             idcApplicationInstance.setCertificationDate(new Date());
                             idcApplicationInstance.setCertifiedBy("System");
                         }

                         // map keys
                         idcApplicationInstance.setIamApplicationInstanceId(applicationInstance.getId());

                         // copy to other fields
                         idcApplicationInstance.setName(applicationInstance.getName());
                         // The namespace name is taken from the instance's resource type.
                         idcApplicationInstance.setNamespaceName(applicationInstance.getResourceType());
                         
                         // Catalog fields are set only when a catalog is attached; otherwise they
                         // keep whatever the bean copy gave them.
                         if(applicationInstance.getCatalog() != null)
                         {
                             idcApplicationInstance.setAuditObjective(applicationInstance.getCatalog().getAuditObjectives());                        
                             idcApplicationInstance.setEntityDisplayName(applicationInstance.getCatalog().getEntityDisplayName());                        
                             idcApplicationInstance.setEntityType(applicationInstance.getCatalog().getEntityType().getValue());                        
                             idcApplicationInstance.setEntityDescription(applicationInstance.getCatalog().getEntityDescription());                        
                             idcApplicationInstance.setCategory(applicationInstance.getCatalog().getCategoryName());                        
                             // The catalog's certifier user string is parsed into the data owner
                             // id. A value that isn't a number throws NumberFormatException, which
                             // the catch below turns into a deleted certification and null.
                             idcApplicationInstance.setDataOwner(applicationInstance.getCatalog().getCertifierUser() != null ? Long.valueOf(applicationInstance.getCatalog().getCertifierUser()) : null);                        
                             idcApplicationInstance.setItemRisk(applicationInstance.getCatalog().getItemRisk());
                             // set catalog udfs to the idc application instance
                             idcApplicationInstance.setUDFData(applicationInstance.getUdfAttributeMap());
                         }
                         
                         idcApplicationInstances.add(idcApplicationInstance);
                     
                     }//for each app instance; this batch
                     
                     //now persist the app instances; the result will be a map of application instance ids to entity Ids which we use below
                     //to construct entity ids -> entity users
                     applicationInstanceIdsToEntityIds.putAll(applicationInstanceCertificationManager.persistApplicationInstanceBatch(idc, idcApplicationInstances));
                     
                     // Advances to the next batch of instance ids; hasValues() turns false after
                     // the last one.
                     applicationInstanceIdsBatcher.next();
             }//persist app instances

            
                                                 
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Error persisting resources during cert creation:" + e.getMessage());
            logger.log(Level.SEVERE,e.toString());
            idcManager.deleteCertification(idc);
            return null;
        }//end catch
        
        //map each application instance key to its catalog (set on each account below);
        //create the map once
        Map<Long,Catalog>appInstanceKeyCatalogMap = new HashMap<Long,Catalog>(); 
        // The catalogs are looked up once for all selected instances and keyed by their entity key
        // parsed as a long. Accounts then read them here instead of querying per user. A duplicate
        // key keeps the last catalog returned.
        if (appInstanceIds != null && appInstanceIds.size() > 0){ 
            List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, new ArrayList<Long>(appInstanceIds));
            if (catalogs != null)
            {
                for (Iterator i=catalogs.iterator();i.hasNext();)
                {
                    Catalog catalog = (Catalog)i.next();               
                    appInstanceKeyCatalogMap.put(Long.parseLong(catalog.getEntityKey()),catalog);
                }
            }
        }        

        // Each named stopwatch is resumed and suspended around one step, with the item count it
        // handled; the combined stats are printed at FINE after each user batch.
        MTSRMStopWatches stopWatches = new MTSRMStopWatches("Stats for processing AppInstance's user accounts/entitlements");
        SRMStopWatch getUsersSW = stopWatches.getStopWatch("IDCUtil.getUsers");
        SRMStopWatch getUserAccountsSW = stopWatches.getStopWatch("AccountService.getUserAccountsByAppInstance");
        SRMStopWatch createIDCAccountsSW = stopWatches.getStopWatch("CertificationUtil.createIDCAccounts");
        SRMStopWatch persistAppInstEntUsersSW = stopWatches.getStopWatch("Persist App Instance Ent Users");
        
        
        //process the users in batches
        ListBatcher<Long> userIdsBatcher = new ListBatcher<Long>(userIds, getAppInstUsersBatchSize());
        // Each user batch is loaded, converted and persisted on its own. Accounts from earlier
        // batches are already persisted when a later batch stops or fails.
        while (userIdsBatcher.hasValues())
        {
            // Start time of this batch, used only for the seconds reported in the finish log.
            long batchTime = System.currentTimeMillis();
            logger.info("createApplicationCertification: Starting batch " +  userIdsBatcher.getCurrentBatchNumber() + " of " + userIdsBatcher.getNumberOfBatches() + " for certification "
                           + certificationName);
            // Checked at the start of each batch. Returning here deletes the initialized
            // certification together with all earlier persisted batches.
            if(taskObj != null && taskObj.isStop()){
                final String batchNum = "" + userIdsBatcher.getCurrentBatchNumber();
                final String numBatches = "" + userIdsBatcher.getNumberOfBatches() ;
                logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030135", new String[] {batchNum, numBatches, certificationName}));
                idcManager.deleteCertification(idc);
                return null;
            }
            
            getUsersSW.resume();
            List<User> users = idcUtil.getUsers(userIdsBatcher.getValues());
            // The users stopwatch records the number of users loaded, or 0 when the list is null.
            getUsersSW.suspend(users == null ? 0 : users.size());

            getUserAccountsSW.resume();
            
            // Returns accounts keyed by user id for this batch's users only. The query is limited
            // to the filtered application instance ids and to accountStatus; the other arguments
            // are passed through unchanged.
            Map<Long, List<Account>> userAccounts = accountService.getUserAccountsMapByAppInstanceIds(userIdsBatcher.getValues(), 
                        new ArrayList(appInstanceIds), 64, false, context,accountStatus);
            // Counts the accounts attached in this batch; it only feeds the accounts stopwatch.
            Integer totalAccountsCount = 0;
            for (User gu : users) {
                
                if (userAccounts != null)
                {
                    List<Account> accounts = userAccounts.get(gu.getId());
                    if (accounts != null)
                    {
                        //set the catalog on each account
                        for(Account act : accounts)
                        {
                            // Each account's application instance gets its catalog from the
                            // prebuilt map. An instance whose catalog wasn't found gets null.
                            if(act.getAppInstance() != null){
                                //get the catalog for this app instance
                                Catalog appInstanceCatalog = (Catalog)appInstanceKeyCatalogMap.get(act.getAppInstance().getId());
                                act.getAppInstance().setCatalog(appInstanceCatalog);
                            }
                        }
                        
                        // The accounts are appended when the user already has a list and set
                        // otherwise, so no accounts already on the user are dropped.
                        if (gu.getAccounts() != null)
                        {
                            gu.getAccounts().addAll(accounts);
                        }
                        else
                        {
                            gu.setAccounts(accounts);
                        }
                        totalAccountsCount += accounts.size();
                    }
                }
            }//for each user
            getUserAccountsSW.suspend(totalAccountsCount);
            
            logger.log(Level.FINE, "creating IDC Users...");
            List<IDCUser> idcUsers = new ArrayList<IDCUser>();
            for (User gu : users) 
            {

                boolean includeUserWithNoAccounts = false;
                logger.log(Level.FINE, " --> user: " + gu.getUserName());
                // Only active users are converted; users with any other status are skipped without
                // a summary message.
                if (gu.getStatus().equals(User.UserStatus.Active))
                {
                    IDCUser idcUser = idcUtil.createIDCUserFromUser(gu);
    
                    List<IDCAccount> idcAccounts = null;
    
                    // Depends only on the configuration, so it gives the same value for every
                    // user.
                    boolean includeActiveAccountsOnly = isIncludeActiveAccountsOnly(configuration);
                    // Only the default branch is timed. Options 2 and 3 produce high risk
                    // accounts, and option 3 keeps only their high risk attributes; every other
                    // value certifies all entitlements.
                    switch (configuration.getEntitlementOption()) {
                    case 2:
                        // accounts with high privileged entitlements
                        idcAccounts =
                                idcUtil.createHighRiskIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(), includeActiveAccountsOnly);
                        logger.log(Level.FINE, "---> found " + idcAccounts.size() + " High Risk accounts");
                        break;
                    case 3:
                        // only high risk attributes from the accounts will be part of all IDCAccounts created
                        logger.log(Level.FINE,
                                      "---> looking for accounts and only High Privileged Entitlements");
                        idcAccounts =  idcUtil.createOnlyHighRiskIDCAccounts(gu, includeActiveAccountsOnly);
                        logger.log(Level.FINE, "---> found " + idcAccounts.size() + " High Risk account attributes");
                        break;
                    default:
                        // certify all entitlements; do not consider item risk
                        createIDCAccountsSW.resume();
                        idcAccounts = CertificationUtil.createAllIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(), includeActiveAccountsOnly);
                        createIDCAccountsSW.suspend(idcAccounts == null ? 0 : idcAccounts.size());
                    }
    
                    // True exactly when the user has at least one certification account. For
                    // example, a user with 0 accounts gets false, is left out of idcUsers and is
                    // reported in the summary by full name.
                    includeUserWithNoAccounts = idcAccounts != null && idcAccounts.size() > 0;
                    
                    if (idcAccounts != null && idcAccounts.size() > 0) {
                        idcUser.setAccounts(idcAccounts);
                        certificationHasAccounts = true;
                    }
                    else {
                        logger.log(Level.FINE, "----> user '" + gu.getUserName() +
                                      "' has no accounts to certify");
                    }
    
                    if (includeUserWithNoAccounts) {
                        idcUsers.add(idcUser);
                    }
                    else
                    {
                        //add it so it will appear on the summary
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030121", new String[] { idcUser.getFullName() }));
                        logger.log(Level.FINE, "---> user " + idcUser.getFullName() +
                                      " has not accounts, and will not inlcluded");
                    }                       
                }
            }//for each user

            logger.log(Level.FINE, "created " + idcUsers.size() + " IDC Users");

            // A second stop check between building this batch's users and persisting them, so a
            // stop request skips the persist and deletes everything persisted so far.
            if(taskObj != null && taskObj.isStop()){
                final String batchNum = "" + userIdsBatcher.getCurrentBatchNumber();
                final String numBatches = "" + userIdsBatcher.getNumberOfBatches() ;
                logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030136", new String[] {batchNum, numBatches, certificationName}));
                idcManager.deleteCertification(idc);
                return null;
            }
            
            // The persist links each user's accounts to instance entities through
            // applicationInstanceIdsToEntityIds and uses previousCertifications. It returns the
            // number of accounts persisted, which is added to the running total.
            persistAppInstEntUsersSW.resume();
            //now persist the accounts
            Integer persistedAccountCount = applicationInstanceCertificationManager.persistApplicationInstanceEntitlementUsersBatch(idc, 
                    idcUsers, previousCertifications, applicationInstanceIdsToEntityIds);
            totalIDCAccounts += persistedAccountCount;
            persistAppInstEntUsersSW.suspend(persistedAccountCount);
            // Prints the stats gathered so far across all batches, not just this one.
            logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
            
            
            // Whole seconds, truncated; a batch of 2999 ms is logged as 2.
            long batchTimeSecs = (System.currentTimeMillis() - batchTime) / 1000L;
            logger.info("createApplicationCertification: Finished batch " +  userIdsBatcher.getCurrentBatchNumber() + " of " + userIdsBatcher.getNumberOfBatches() + " for certification "
                           + certificationName + ". Time taken: " + batchTimeSecs + " (secs)");

            
            // Advances to the next user batch, ending the loop after the last one.
            userIdsBatcher.next();
            
        }//while users to process

        //if there are no items to certify, 
        //then do not create the certification, 
        //instead cancel it
        if (totalIDCAccounts <= 0){
            // The cancellation message differs for incremental and full certifications; both carry
            // the certification name.
            String messageId = isIncremental ? "IAM-8030120" : "IAM-8030119";
            context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, 
                                                                    new String[] { idc.getName() }));
            
            logger.log(Level.FINE, 
                       "There are no accounts to certify for certification -" +
                       idc.getName());
            
            idcManager.deleteCertification(idc);  
            
            return null; // ** EXIT **
        }

        // The certification task is created only once persisted accounts exist. Its uid ties the
        // generate-scheduled event and the enter-P1 event to that task.
        String taskUid =
            applicationInstanceCertificationManager.initializeCertificationTask(idc);

        insertGenerateScheduledEvent(idc, taskUid);
        actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid);

        // Auto-claim adds a claim event for the whole certification, on top of the per-instance
        // auto-certification done in the first pass.
        if (configuration.isAllowAutoClaim()) {
            insertClaimAutomaticallyEvent(idc);
        }

        // Send notifications
        idcUtil.sendNotifications(idc);
        
        // The logged time covers everything from the certifier check to the notifications.
        sw.stop();
        logCertification("certification created, took " + sw, idc);

        return idc;

    }

    /**
     * Sets the manager that both create paths use; it must be called before either of them runs.
     */
    public void setApplicationInstanceCertificationManager(ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
        this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
    }

    public ApplicationInstanceCertificationManager getApplicationInstanceCertificationManager() {
        return applicationInstanceCertificationManager;
    }
    
    /**
     * The certification, both reviewers and the item set are not validated. The three objects must
     * be non-null, because their names and ids are concatenated into log strings before the empty
     * check. A null or empty item set returns null before any new certification is registered.
     */
    @Override
    public IdentityCertification createCertFromItems(IdentityCertification origCert, 
                                                     User origReviewer,
                                                     User newReviewer,
                                                     Set<Long> appInstanceIds,
                                                     String comments)
    throws InvalidArgumentException {
        
        logger.fine("Creating new  application instance certification from item list based on certification: " + 
                    origCert.getName());
        
        logger.fine("==> Original Certifier Id: " + origReviewer.getId());
        logger.fine("==> New Certifier Id: " + newReviewer.getId());
        
        if (appInstanceIds == null || appInstanceIds.isEmpty()) {
            logger.fine("==> Empty or null list of application instances. No items to reassign.");
            return null;
        }
        
        logger.fine("==> Number of entity items: " + appInstanceIds.size());
                                
        // Initialize new certification fields based on specified certifier; parent certification metadata; and configuration
        IdentityCertification newCert = initializeNewCertForReassign(origCert, origReviewer, newReviewer);

        // Initialize new Certification in OIM
        idcManager.initializeCertification(newCert);

        // Copies the chosen application instance items from the original certification into the
        // new one for the new reviewer. It returns the new task uid that both events below
        // reference.
        String newTaskUid = applicationInstanceCertificationManager.populateApplicationCertificationWithItems(origCert, newCert, newReviewer, appInstanceIds);
        
        // The reassigned event references the original certification as the source of the items.
        insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
        actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid);

        // Auto-claim is read from the new certification's own configuration rather than from a
        // parameter.
        if (newCert.getConfiguration().isAllowAutoClaim())
        {
            insertClaimAutomaticallyEvent(newCert);
        }
        idcUtil.sendNotifications(newCert);
        
        logger.fine( "Created new certification from application instance item list based on certification: " + 
                    origCert.getName());

        return newCert;

    }
}
