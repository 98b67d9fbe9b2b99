/*
 * Builds and prepares identity certifications for subclasses that create them. `initialize` makes
 * a new certification, and `initializeNewCertForReassign` copies an existing one for a new
 * reviewer. `checkMultipleOpenCertifications` blocks duplicate open certifications per business
 * unit, and the `insert*Event` methods write action-history entries. `findAppInstancesToSnapshot`
 * and `getIDCEndpoints` turn catalog entries into endpoints and decide which ones need a fresh
 * snapshot by comparing update dates with stored endpoints. Collaborators arrive through setters
 * into shared protected fields. Neither initializer assigns an id, yet the event methods pass
 * `getId()` straight through, so events are written only after the certification has been given an
 * id.
 */
package oracle.iam.certification.impl.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.impl.ActionHistoryHelper;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.api.ResourceService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Implementing `CertificationConstants` lets the methods below use constants such as
 * `STATE_PHASE_1` and `ACTION_HISTORY_SCHEDULER_ID` without qualification.
 */
public abstract class AbstractCertificationHelper implements CertificationConstants {

    /**
     * All messages go out at FINE, except the failure path of `logCertification`, which logs at
     * SEVERE.
     */
    protected Logger logger = SuperLogger.getLogger();

    /**
     * Central data access used here for `whoami`, previous and existing certifications, and stored
     * endpoints; the methods dereference it without a null check, so it must be injected before
     * any of them runs.
     */
    protected IDCManager idcManager;

    protected ActionHistoryManager actionHistoryManager;

    protected CertificationTaskManager certificationTaskManager;

    protected OrganizationService organizationService;

    protected ResourceService resourceService;

    protected AccountService accountService;

    protected UserService userService;

    protected RoleService roleService;

    protected ApplicationInstanceService applicationInstanceService;

    protected CertificationTaskService certificationTaskService;

    protected CertificationUtil idcUtil;

    protected ActionHistoryHelper actionHistoryHelper;

    protected PolicyService policyService;

    protected IDCCatalogUtil idcCatalogUtil;

    /**
     * Default chunk sizes, each replaceable through its public setter further down.
     */
    protected int usersBatchSize = 10;

    protected int accountsBatchSize = 500;

    protected int rolesBatchSize = 500;

    protected int policiesBatchSize = 500;

    protected int resourcesBatchSize = 50;

    protected int attributeValuesBatchSize = 50;

    protected int appInstUsersBatchSize = 100;

    /**
     * Returns null, not an empty list, for a non-incremental certification, so callers must
     * null-check the result.
     */
    protected List<IdentityCertification> getPreviousCertifications(IdentityCertification idc) {
        List<IdentityCertification> previousCertifications = null;
        if (idc.isIncremental()) {
            logger.log(Level.FINE, "--> incremental certification, loading all previous certifications since last full certification");
            // Previous certifications are keyed by certifier id, business unit, boxed type and the
            // incremental base date stored on the certification.
            previousCertifications = idcManager.getPreviousCertifications(idc.getCertifier().getId(), idc.getBusinessUnitId(),
                    Integer.valueOf(idc.getType()), idc.getIncrementalBaseDate());
        }
        return previousCertifications;
    }

    /**
     * Checks if it is allowed to have multiple certifications open for the same entity at the same time
     * 
     * @param type
     *            - type of certification
     * @param certifierId
     *            - id of certifier
     * @param businessUnitId
     *            - id of business unit
     * @param configuration
     *            - certification configuration
     * @throws AlreadyExistsException
     */
    protected void checkMultipleOpenCertifications(int type, Long certifierId, Long businessUnitId, IDCConfiguration configuration)
            throws AlreadyExistsException {
        // only relevant when a business unit is given
        if (businessUnitId != null && businessUnitId > 0) {
            // if multiple open per bu are not allowed
            if (!configuration.isAllowMultipleOpenPerBu()) {
                // Reached only when the business unit id is positive and the configuration forbids
                // several open certifications per unit; a null or zero unit skips the check
                // entirely.
                List<IdentityCertification> existingCertifications = idcManager.getCertifications(type, certifierId, businessUnitId);
                // check if there is an open certification
                for (IdentityCertification idc : existingCertifications) {
                    // Any certification whose state differs from `STATE_COMPLETE` counts as open,
                    // and the first one found aborts with `IAM-8010015`, carrying its name, the
                    // type, the certifier id and the unit id.
                    if (!idc.getState().equals(IdentityCertification.STATE_COMPLETE)) {
                        // already existing open certification
                        throw new AlreadyExistsException("IAM-8010015", new String[] { idc.getName(), String.valueOf(type),
                                String.valueOf(certifierId), String.valueOf(businessUnitId) });
                    }
                }
            }
        }
    }

    /**
     * Builds an unsaved copy of the original certification for a new reviewer; the caller must
     * persist it before recording events for it.
     */
    protected IdentityCertification initializeNewCertForReassign(IdentityCertification origCert, User originalReviewer, User newReviewer) {
        IdentityCertification newCert = new IdentityCertification();

        // Drops the " [ reviewer ] " suffix that `initialize` appends. For "Q1 Review [ R1 ] " the
        // index is 10 and the base is "Q1 Review "; a name without '[' is kept whole.
        int bracketIndex = origCert.getName().indexOf('[');
        String baseCertName = bracketIndex < 0 ? origCert.getName() : origCert.getName().substring(0, bracketIndex);

        // The new name is localized for the new reviewer from message `IAM-8010000`, filled with
        // the base name and both reviewers' display names.
        String newCertName = CertificationUtil.getLocalizedStringByUser(newReviewer, "IAM-8010000",
                new String[] { baseCertName, originalReviewer.getDisplayName(), newReviewer.getDisplayName() });
        newCert.setName(newCertName);

        // --- set certifier - assigned to new reviewer
        newCert.setCertifier(newReviewer);
        // A null login or "quartz" in any letter case is recorded as "SYSTEM", the same rule
        // `initialize` applies.
        String createUser = idcManager.whoami(); // get logged in user
        if (createUser == null || createUser.equalsIgnoreCase("quartz")) {
            createUser = "SYSTEM";
        }
        newCert.setCreateUser(createUser);
        // Creation time is now, and the state restarts at phase 1 whatever phase the original had
        // reached.
        newCert.setCreateDate(new Date());
        // new certification state
        newCert.setCertificationState(STATE_PHASE_1);
        // copy other data from original certification
        newCert.setPeriod(origCert.getPeriod());
        // The period, end date, unit id and type are copied from the original, so the reassigned
        // certification keeps the original deadline.
        newCert.setEndDate(origCert.getEndDate());
        newCert.setBusinessUnitId(origCert.getBusinessUnitId());
        newCert.setType(origCert.getType());
        // this is set to incremental, no matter what the original certification
        newCert.setIncremental(true);
        // set configuration
        newCert.setConfiguration(origCert.getConfiguration());
        // "copy" base date for incremental certs
        newCert.setIncrementalBaseDate(origCert.getIncrementalBaseDate());
        // also copy "copy statuses" flag
        newCert.setIncrementalWithPreviousStatus(origCert.isIncrementalWithPreviousStatus());
        // set total phases
        newCert.setTotalPhases(origCert.getTotalPhases());
        // No id is assigned here; the object only gets one once it has been stored.
        return newCert;
    }

    /**
     * Assembles a new, unsaved certification from the arguments. `certifier` and `configuration`
     * are dereferenced and must be non-null, while `organizationId` and `certificationCreator` may
     * be null.
     */
    protected IdentityCertification initialize(String certificationName, int certificationType, User certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long organizationId, Date certificationPeriod,
            Date certificationEndDate, IDCConfiguration configuration, String certificationCreator) {
        // Logs the name as passed in, before the reviewer suffix is added.
        logger.log(Level.FINE, "==> Start initializing certification: " + certificationName);
        IdentityCertification idc = new IdentityCertification();
        // --- set certification name
        certificationName = certificationName + " [ " + certifier.getDisplayName() + " ] ";
        // The stored name becomes, for example, "Q1 Review [ R1 ] ", including the trailing space.
        // A '[' already present in the caller's name would make the reassign path cut the name
        // there instead.
        idc.setName(certificationName);
        // --- set period
        idc.setPeriod(certificationPeriod);
        // --- set end date
        idc.setEndDate(certificationEndDate);
        // --- set organization - may be null
        idc.setBusinessUnitId(organizationId);
        // With an organization id, the unit name is looked up. An unknown id leaves the name null
        // but keeps the id.
        if (organizationId != null) {
            Organization org = organizationService.getOrganization(organizationId);
            idc.setBusinessUnitName(org != null ? org.getName() : null);
        }
        // --- set type
        idc.setType(certificationType);
        // --- set incremental flag
        idc.setIncremental(incremental);
        // --- set configuration
        logger.log(Level.FINE, "====> Setting configuration ");
        idc.setConfiguration(configuration);
        // --- set certifier
        idc.setCertifier(certifier);
        logger.log(Level.FINE, "====> Trying to find whoami ");
        // An explicit creator takes precedence over the logged-in user.
        String createUser = certificationCreator != null ? certificationCreator : idcManager.whoami();// get logged in user
        logger.log(Level.FINE, "====> Found whoami " + idcManager.whoami());
        // Normalizes the creator so that `getCreateUser()` is never null afterwards, which
        // `insertGenerateScheduledEvent` relies on; an explicit creator of "quartz" also becomes
        // "SYSTEM".
        if (createUser == null || createUser.equalsIgnoreCase("quartz")) {
            createUser = "SYSTEM";
        }
        idc.setCreateUser(createUser);
        idc.setCreateDate(new Date());
        // set base date and "copy statuses" flag
        idc.setIncrementalBaseDate(incrementalBaseDate);
        idc.setIncrementalWithPreviousStatus(incrementalWithPreviousStatus);
        // set certification state
        idc.setCertificationState(STATE_PHASE_1);

        logger.log(Level.FINE, "====> Finding total phases to set ");
        // Both multi-phase flags must be set for more than one phase. The final-review flag then
        // chooses `FINAL_REVIEW` over `TWO_PHASE`, and it is ignored whenever either multi-phase
        // flag is false.
        if (configuration.isAllowMultiPhase() && configuration.isAllowPhaseTwo()) {
            if (configuration.isAllowFinalReview()) {
                idc.setTotalPhases(TotalPhases.FINAL_REVIEW);
            }
            else { // no final review allowed, two phases
                idc.setTotalPhases(TotalPhases.TWO_PHASE);
            }
        }
        else {
            // Every path assigns a phase count, so `getCertificationDetailsMap` can rely on
            // `getTotalPhases()` being set for certifications built here.
            idc.setTotalPhases(TotalPhases.ONE_PHASE);
        }
        logger.log(Level.FINE, "==> Finish initializing certification: " + certificationName);
        return idc;
    }

    /**
     * Never propagates an error. A null certification, for instance, causes an exception that is
     * logged at SEVERE instead of thrown.
     */
    protected void logCertification(String message, IdentityCertification certification) {
        try {
            logger.log(Level.FINE, message + " " + certification.getName());
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error logging certification: ", e);
        }
    }

    /**
     * Returns the default configuration
     * 
     * @return - {@link IDCConfiguration}
     */
    protected IDCConfiguration loadConfiguration() {
        // Returns a new configuration holding whatever defaults its no-argument constructor sets;
        // being protected, it can be overridden.
        return new IDCConfiguration();
    }

    /**
     * Records the creation event. The actor task id always stays null, and the certifier is the
     * recipient.
     */
    protected void insertGenerateScheduledEvent(IdentityCertification idc, String recipientTaskUId) {
        Long actorId = null;
        String actorTaskUId = null;
        // Only the exact, case-sensitive creator "oiminternal" is attributed to the scheduler.
        // Otherwise the current login is resolved to a user, and if that lookup finds nobody the
        // actor id stays null.
        if (idc.getCreateUser().equals("oiminternal")) {
            actorId = ACTION_HISTORY_SCHEDULER_ID;
        }
        else {
            User actorUser = userService.getUserByUsername(idcManager.whoami());
            if (actorUser != null) {
                actorId = actorUser.getId();
            }
        }
        actionHistoryHelper.insertGenerateScheduledEvent(idc.getId(), idc.getCreateDate(), actorId, actorTaskUId, idc.getCertifier()
                .getId(), recipientTaskUId);
    }

    /**
     * The actor is always the certification-server constant. The event links the new certification
     * to the original through `origCert.getId()`.
     */
    protected void insertGenerateReassignedEvent(IdentityCertification newCert, String recipientTaskUId, IdentityCertification origCert) {
        Long actorId = ACTION_HISTORY_CERT_SERVER_ID;
        actionHistoryHelper.insertGenerateReassignedEvent(newCert.getId(), newCert.getCreateDate(), actorId, null, newCert.getCertifier()
                .getId(), recipientTaskUId, origCert.getId());
    }

    /**
     * Unlike the generate events, this one is stamped with the current time rather than the
     * certification's creation date.
     */
    protected void insertClaimAutomaticallyEvent(IdentityCertification idc) {
        Long actorId = ACTION_HISTORY_CERT_SERVER_ID;
        actionHistoryHelper.insertClaimAutomaticallyEvent(idc.getId(), new Date(), actorId);
    }

    /**
     * Find app instances that need to be snapshotted
     * 
     * @param idcEndPoints
     *            - list of {@link IDCEndPoint}
     * @return list of {@link IDCEndPoint}
     */
    protected List<IDCEndPoint> findAppInstancesToSnapshot(List<IDCEndPoint> idcEndPoints) {
        /*
         * 1. for every idcEndpoint - get the existing snapshot in IDC 2. if no snapshot exists (or it has no update date) - add
         * idcEndpoint to list 3. if the update date of idcEndpoint is later than update date of snapshot - add to list
         */
        Map<String, IDCEndPoint> idcEndpointMap = new HashMap<>();
        // The endpoint names collected here are the keys for the single bulk lookup of stored
        // endpoints.
        List<String> endpointNames = new ArrayList<>();
        for (IDCEndPoint ep : idcEndPoints) {
            idcEndpointMap.put(ep.getName(), ep);
            endpointNames.add(ep.getName());
        }
        Map<String, IDCEndPoint> existingEndPointsMap = new HashMap<>();
        // A null result is treated like no stored endpoints, so every incoming endpoint is then
        // selected.
        List<IDCEndPoint> existingEndpoints = idcManager.getIDCEndPoints(endpointNames);
        if (existingEndpoints != null) {
            for (IDCEndPoint existingEndPoint : existingEndpoints) {
                IDCEndPoint epInMap = existingEndPointsMap.get(existingEndPoint.getName());
                // When several stored rows share a name, the one with the highest id wins whatever
                // the order; for ids 7 and 12 the map keeps 12.
                if (epInMap != null && epInMap.getId() >= existingEndPoint.getId()) {
                    continue;
                }
                existingEndPointsMap.put(existingEndPoint.getName(), existingEndPoint);
            }
        }
        List<IDCEndPoint> idcEndpointsToSnapshot = new ArrayList<>();
        for (IDCEndPoint ep : idcEndPoints) {
            IDCEndPoint existing = existingEndPointsMap.get(ep.getName());
            // An endpoint is selected when nothing is stored, when the stored row has no update
            // date, or when the incoming date is strictly later. Equal dates mean reuse. The
            // incoming date must be non-null whenever a stored date exists.
            if (existing == null || existing.getUpdateDate() == null || ep.getUpdateDate().after(existing.getUpdateDate())) {
                idcEndpointsToSnapshot.add(ep);
            }
            else {
                // A reused endpoint takes the stored id, which mutates the caller's list in place.
                // The returned list holds only the endpoints to snapshot, so an endpoint with a
                // stored id and without one differ in how they were decided.
                ep.setId(existing.getId());
            }
        }
        return idcEndpointsToSnapshot;
    }

    /**
     * Builds one endpoint per catalog entry found for the given application instance ids. A null
     * catalog result yields an empty list.
     */
    protected List<IDCEndPoint> getIDCEndpoints(Set<Long> appInstanceIds, Map<Long, String> appIdResourceNameMap) {
        List<IDCEndPoint> idcEndPoints = new ArrayList<>();
        List<Long> entityIds = new ArrayList<>();
        entityIds.addAll(appInstanceIds);
        List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, entityIds);
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                IDCEndPoint endpoint = new IDCEndPoint();
                endpoint.setName(catalog.getEntityName());
                endpoint.setDisplayName(catalog.getEntityDisplayName());
                // copy item risk from catalog
                endpoint.setItemRisk(catalog.getItemRisk());
                endpoint.setAuditObjective(catalog.getAuditObjectives());
                endpoint.setEntityType(catalog.getEntityType().getValue());
                endpoint.setCategory(catalog.getCategoryName());
                // The catalog certifier, when present, is parsed as the numeric data-owner id.
                endpoint.setDataOwner(catalog.getCertifierUser() != null ? Long.valueOf(catalog.getCertifierUser()) : null);
                endpoint.setEntityDescription(catalog.getEntityDescription());
                // The catalog entity key must be numeric: it is parsed here, and again below as
                // the lookup key into `appIdResourceNameMap`.
                endpoint.setIamEndPointId(Long.parseLong(catalog.getEntityKey()));
                endpoint.setUpdateDate(catalog.getUpdateDate());
                endpoint.setEntityDisplayName(catalog.getEntityDisplayName());
                // Without a matching entry in the map, the namespace is left at whatever the new
                // endpoint holds by default.
                String resourceTypeName = appIdResourceNameMap.get(Long.parseLong(catalog.getEntityKey()));
                if (resourceTypeName != null) {
                    endpoint.setNamespaceName(resourceTypeName);
                }
                Map<String, Object> endpointUdfMap = new HashMap<>();
                for (MetaData metadata : catalog.getMetadata()) {
                    // Only metadata that is both a UDF and certifiable, and that has a non-null
                    // value, is kept, keyed by its database column name.
                    if (metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable()) {
                        if (metadata.getValue() != null) {
                            endpointUdfMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
                        }
                    }
                }
                endpoint.setUdfMap(endpointUdfMap);
                idcEndPoints.add(endpoint);
            }
        }
        return idcEndPoints;
    }

    /**
     * A null configuration, or an include value of 2, yields 1. Every other include value yields
     * 2.
     */
    protected int getRequiredAccountStatus(IDCConfiguration config) {
        int requiredAccountStatus = 1;
        if (config != null && config.getIncludeActiveUsersAndAccounts() != 2) {
            requiredAccountStatus = 2;
        }
        return requiredAccountStatus;
    }

    /**
     * Returns true exactly when the required status is 2. A null configuration or an include value
     * of 2 therefore gives false, and any other include value gives true.
     */
    protected boolean isIncludeActiveAccountsOnly(IDCConfiguration config) {
        boolean includeActiveAccountsOnly = true;
        int requiredAccountStatus = getRequiredAccountStatus(config);
        if (requiredAccountStatus == 1) {
            includeActiveAccountsOnly = false;
        }
        return includeActiveAccountsOnly;
    }

    /**
     * Create a Map with any custom attributes that need to be set in the IDC workflow task
     * 
     * @param idc
     *            - {@link IdentityCertification}
     * @return map of attributes
     */
    protected Map<String, Object> getCertificationDetailsMap(IdentityCertification idc) {
        // Produces a single entry, "totalPhase", holding the enum constant's name, for example
        // "TWO_PHASE".
        Map<String, Object> customAttributesMap = new HashMap<>();
        String phaseInfo = idc.getTotalPhases().name();
        customAttributesMap.put("totalPhase", phaseInfo);
        return customAttributesMap;
    }

    /**
     * The public batch-size accessors let the defaults above be replaced after construction.
     */
    public int getUsersBatchSize() {
        return usersBatchSize;
    }

    public void setUsersBatchSize(int usersBatchSize) {
        this.usersBatchSize = usersBatchSize;
    }

    public int getAccountsBatchSize() {
        return accountsBatchSize;
    }

    public void setAccountsBatchSize(int accountsBatchSize) {
        this.accountsBatchSize = accountsBatchSize;
    }

    public int getRolesBatchSize() {
        return rolesBatchSize;
    }

    public void setRolesBatchSize(int rolesBatchSize) {
        this.rolesBatchSize = rolesBatchSize;
    }

    public int getPoliciesBatchSize() {
        return policiesBatchSize;
    }

    public void setPoliciesBatchSize(int policiesBatchSize) {
        this.policiesBatchSize = policiesBatchSize;
    }

    public int getResourcesBatchSize() {
        return resourcesBatchSize;
    }

    public void setResourcesBatchSize(int resourcesBatchSize) {
        this.resourcesBatchSize = resourcesBatchSize;
    }

    public int getAttributeValuesBatchSize() {
        return attributeValuesBatchSize;
    }

    public void setAttributeValuesBatchSize(int attributeValuesBatchSize) {
        this.attributeValuesBatchSize = attributeValuesBatchSize;
    }

    /**
     * @param idcManager
     *            the idcManager to set
     */
    public void setIdcManager(IDCManager idcManager) {
        // The collaborator setters fill the protected fields. Each field stays null until its
        // setter has been called, and the methods above use them without checks.
        this.idcManager = idcManager;
    }

    /**
     * @return the idcManager
     */
    public IDCManager getIdcManager() {
        return idcManager;
    }

    /**
     * @param actionHistoryManager
     *            the actionHistoryManager to set
     */
    public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
        this.actionHistoryManager = actionHistoryManager;
    }

    /**
     * @return the actionHistoryManager
     */
    public ActionHistoryManager getActionHistoryManager() {
        return actionHistoryManager;
    }

    /**
     * @param organizationService the organizationService to set
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    /**
     * @return the organizationService
     */
    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    /**
     * @param resourceService
     *            the resourceService to set
     */
    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    /**
     * @return the resourceService
     */
    public ResourceService getResourceService() {
        return resourceService;
    }

    /**
     * @param accountService
     *            the accountService to set
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * @return the accountService
     */
    public AccountService getAccountService() {
        return accountService;
    }

    /**
     * @param userService
     *            the userService to set
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * @return the userService
     */
    public UserService getUserService() {
        return userService;
    }

    /**
     * @param roleService
     *            the roleService to set
     */
    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * @return the roleService
     */
    public RoleService getRoleService() {
        return roleService;
    }

    /**
     * @param idcUtil
     *            the idcUtil to set
     */
    public void setIdcUtil(CertificationUtil idcUtil) {
        this.idcUtil = idcUtil;
    }

    /**
     * @return the idcUtil
     */
    public CertificationUtil getIdcUtil() {
        return idcUtil;
    }

    /**
     * @param certificationTaskService
     *            the certificationTaskService to set
     */
    public void setCertificationTaskService(CertificationTaskService certificationTaskService) {
        this.certificationTaskService = certificationTaskService;
    }

    /**
     * @return the certificationTaskService
     */
    public CertificationTaskService getCertificationTaskService() {
        return certificationTaskService;
    }

    /**
     * @param policyService
     *            the policyService to set
     */
    public void setPolicyService(PolicyService policyService) {
        this.policyService = policyService;
    }

    /**
     * @param applicationInstanceService
     *            the applicationInstanceService to set
     */
    public void setApplicationInstanceService(ApplicationInstanceService applicationInstanceService) {
        this.applicationInstanceService = applicationInstanceService;
    }

    /**
     * @return the applicationInstanceService
     */
    public ApplicationInstanceService getApplicationInstanceService() {
        return applicationInstanceService;
    }

    /**
     * @param actionHistoryUtil
     *            the actionHistoryUtil to set
     */
    public void setActionHistoryHelper(ActionHistoryHelper actionHistoryUtil) {
        this.actionHistoryHelper = actionHistoryUtil;
    }

    /**
     * @return the actionHistoryUtil
     */
    public ActionHistoryHelper getActionHistoryHelper() {
        return actionHistoryHelper;
    }

    /**
     * @param idcCatalogUtil
     *            the idcCatalogUtil to set
     */
    public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
        this.idcCatalogUtil = idcCatalogUtil;
    }

    /**
     * @return the idcCatalogUtil
     */
    public IDCCatalogUtil getIdcCatalogUtil() {
        return idcCatalogUtil;
    }

    /**
     * @param certificationTaskManager the certificationTaskManager to set
     */
    public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }

    /**
     * @return the certificationTaskManager
     */
    public CertificationTaskManager getCertificationTaskManager() {
        return certificationTaskManager;
    }

    /**
     * Overrides the default of 100 set on the field.
     */
    public void setAppInstUsersBatchSize(int appInstUsersBatchSize) {
        this.appInstUsersBatchSize = appInstUsersBatchSize;
    }

    public int getAppInstUsersBatchSize() {
        return appInstUsersBatchSize;
    }

}
