/*
 * Manages organizations as entities. Writes on an existing organization first resolve its key,
 * then run an authorization check that isAuthorizationCheckRequired can switch off in a subclass.
 * Each write then submits a named operation to the orchestration engine, maps the engine's
 * validation error codes onto typed exceptions, and for some operations flushes the cache
 * categories the change affects. Reads go through the entity manager: search narrows the caller's
 * criteria by the organization-scope obligation, and many other lookups end in search or
 * getDetails, so those checks and attribute defaults apply there too. Membership and role
 * availability are found by navigating the OrganizationUser and OrganizationRole relations and
 * then searching the related entities by key. Bulk enable, disable and delete share one path that
 * orchestrates again only the organizations that pass validation.
 */
package oracle.iam.identity.orgmgmt.impl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationBulkValidationFailedException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.exception.OrganizationDeleteException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDeleteUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableUsersExistException;
import oracle.iam.identity.exception.OrganizationEnableException;
import oracle.iam.identity.exception.OrganizationEntityOperationException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.exception.OrganizationStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerResult;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.AuthorizationUtils;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platformservice.api.EntityPublicationService;

/**
 * Implementation of OrganizationManager. Organizations are created, modified, enabled,
 * disabled and deleted through the orchestration engine, after an authorization check.
 */
public class OrganizationManagerImpl implements OrganizationManager {

	/**
	 * Runs every create, modify, status change and rule update; when a process ends with status
	 * FAILED, its getFailureReason supplies the cause used in the thrown exception.
	 */
	private OrchestrationEngine m_orchEngine;
    /**
     * Supplies user details (the home organization attribute) and the user searches behind the
     * member queries.
     */
    private UserManagerInternal m_userManager;
    /**
     * Source of entity definitions, single and multi-entity lookups, relation lookups and the
     * Navigatable and Previewable relation capabilities.
     */
    private EntityManager m_entityManager;
    /**
     * Answers hasAccess for single organizations and bulkHasAccess for batches; every call to it
     * sits behind isAuthorizationCheckRequired.
     */
    private AuthorizationService m_authOpssService = null;
    /**
     * Used only for the role search in getRolesAvailableToOrganization.
     */
    private RoleManagerInternal m_roleManager;

    /**
     * Class Constructor
     */
    public OrganizationManagerImpl() {
        super();

        // Each service is fetched once by interface from Platform, so an instance keeps the same
        // service objects for its whole lifetime.
        m_entityManager = (EntityManager) Platform.getService(EntityManager.class);
        m_orchEngine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
        m_userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
        m_authOpssService = (AuthorizationService)Platform.getService(AuthorizationService.class);
        m_roleManager = (RoleManagerInternal) Platform.getService(RoleManagerInternal.class);
    }

    /**
     * Sets the parent to the Top organization when no parent is given, unless an existing
     * organization already has a parent and the caller does not change it.
     */
    private void setParentOrgToTopIfNotSet(Organization organization) {
        // Every path ends in a plain return and all exceptions are swallowed, so a failed lookup
        // or key parse never blocks create or modify; the organization is then just left without a
        // defaulted parent.
        try {
            String entityId = organization.getEntityId();
            // An entity id means the organization already exists, so its stored parent is read
            // first to avoid replacing an existing link with the default.
            if (entityId != null) {
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(OrganizationManagerConstants.PARENT_ORG_KEY);
                try {
                    // getDetails applies the caller's authorization, so an access denial here also
                    // lands in the catch below and skips the default.
                    Organization currentOrg = getDetails(organization.getEntityId(), retAttrs, false);
                    if (currentOrg != null) {
                        Long parentKey = (Long) currentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
                        // Keep the stored parent when the caller did not send the parent
                        // attribute. Example: an organization stored with parent key 42 and
                        // modified with only a new name returns here, so its parent stays 42.
                        if (parentKey != null && !organization.getAttributes()
                                .containsKey(OrganizationManagerConstants.PARENT_ORG_KEY)) {
                            return;
                        }
                    }
                } catch (Exception ex) {
                    return;
                }
            }
            // The Top organization itself never gets a parent. Any other organization with no
            // parent attribute gets Top's key parsed to a Long; for example a new organization
            // created without a parent ends up under Top.
            String topKey = OrganizationManagerUtils.getOrgKey("Top");
            if (!topKey.equals(organization.getEntityId())) {
                Object parentKey = organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                if (parentKey == null) {
                    organization.setAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(),
                            Long.parseLong(topKey));
                    return;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

	/**
	 * Creates an organization from the attributes of orgData and returns the orchestration result
	 * as a string.
	 */
	@Override
	public String create(Organization orgData) throws OrganizationCreateException, AccessDeniedException {
		String loggedUser;
        String loggedUserKey;

        // Runs before the authorization check so that a defaulted Top parent is the one placed in
        // the policy environment below and is also sent to the orchestration.
        setParentOrgToTopIfNotSet(orgData);
        
        
        // The resource id given to hasAccess is null because the organization has no key yet; the
        // parent key, when present, is sent instead as a one-element string list under
        // RESOURCE_ORGANIZATION_DIRECT in the environment map.
        if (isAuthorizationCheckRequired()) {
			loggedUser = ContextManager.getOIMUser();
			loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			Object parentOrgKey = orgData.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
	
			Map<String,Object> envMap = new HashMap<String,Object>();
			if(parentOrgKey !=null) {
				envMap.put(PolicyConstants.ResourceSecurityAttributes.RESOURCE_ORGANIZATION_DIRECT.getId(), Collections.singletonList(parentOrgKey.toString()));
			} 

			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, null, PolicyConstants.OrganizationActions.CREATE, envMap);
		
	        if (!authzResult.isAllowed()) {
	            // The denial message data is the user name, the lower-cased create privilege and
	            // the word organization; the same array is stored as error data for callers.
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054100", new Object[] { loggedUser, OrganizationManagerConstants.Privilege.CREATE.getId().toLowerCase(), "Organization".toLowerCase() });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "create", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054100");
	            ade.setErrorData(new Object[] { loggedUser, OrganizationManagerConstants.Privilege.CREATE.getId().toLowerCase(), "Organization".toLowerCase() });
	            throw ade;
	        }
        }

		Log.LOGGER.log(Level.FINER, "Create an Organization");

        // CREATE runs without an entity key. Attributes become orchestration parameters, with
        // Boolean values sent as "1" or "0" and a Long parent key sent as its string.
        OrchestrationTarget target = new EntityOrchestration("Organization");
        Orchestration orchChange = new Orchestration("CREATE", true, target);
        HashMap<String, Object> attributes = orgData.getAttributes();
        
        addAttributesToOrchestration(orchChange, attributes, "create");
        OrchestrationResult result = null;
        try {
            result = m_orchEngine.orchestrate(orchChange);
            // A FAILED process does not throw by itself; its stored failure reason is turned into
            // the exception message through getKernelErrors and kept as the cause.
            if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
                Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
                OrganizationCreateException oce = new OrganizationCreateException(this.getKernelErrors(e), e);
                throw oce;
            }
            // RuleDefinition entries are flushed after every successful create, while modify
            // flushes that category only when the name changes.
            Cache systemCache = Cache.getInstance();
            systemCache.flushCategory("RuleDefinition");

            // The engine's result is returned through toString, or null when the engine gives
            // none.
            return (result.getResult() == null) ? null : result.getResult().toString();
        } catch (ValidationFailedException e) {
        	OrganizationCreateException orgEx = new OrganizationCreateException(e.getMessage(), e);
            throw orgEx;
        } 
    }
    
    /**
     * For an EventFailedException the localized messages from the second onward are joined, each
     * followed by ": ", and the additional message is appended only when longer than one
     * character. Example: messages {"a","b","c"} with additional "xy" give "b: c: xy"; with
     * additional "x" they give "b: c: ". Any other throwable yields its own localized message.
     */
    private String getKernelErrors(Throwable e) {
        StringBuilder errorMessage = new StringBuilder();
        
        if (e instanceof EventFailedException) {
            EventFailedException efe = (EventFailedException) e;
            String[] messages = efe.getLocalizedMessages();
        
            // the first message is skipped
            for (int i = 1; i < messages.length; i++)
                errorMessage.append(messages[i]).append(": ");
            
            String additionalMessage = efe.getAdditionalMessage();
            if (additionalMessage != null && additionalMessage.length() > 1)
                errorMessage.append(additionalMessage);
        }
        else
            errorMessage.append(e.getLocalizedMessage());
    
        return errorMessage.toString();
        
    }
    /**
     * Deletes an organization <br>
     * @param orgID organization key or name
     * @param controlParams control flags: isOrgName, ignoreOrphanedPublishedEntities
     */
    @Override
    public void delete(String orgID, Map<String,Object> controlParams)
			throws OrganizationDeleteException,
				NoSuchOrganizationException,
				OrganizationAlreadyDeletedException,
				OrganizationDeleteSubOrgsExistException,
				OrganizationDeleteSubOrgsUsersExistException,
				OrganizationDeleteUsersExistException,
				OrganizationOrphanedPublishedEntitiesException,
				AccessDeniedException	{

        // the parameters
		boolean isOrgName = false;
		// Both control flags default to false and stay so when controlParams is null or lacks the
		// key.
		boolean ignoreOrphanedPublishedEntities = false;
		
        // Values under isOrgName and ignoreOrphanedPublishedEntities must be Boolean; any other
        // type fails the cast with a ClassCastException before anything else happens.
        if (controlParams != null) {
        	Boolean b = (Boolean)controlParams.get("isOrgName"); 
            if (b != null) {
            	isOrgName = b.booleanValue();
            }
            
            b = (Boolean)controlParams.get("ignoreOrphanedPublishedEntities"); 
            if (b != null) {
            	ignoreOrphanedPublishedEntities = b.booleanValue();
            }
        }
		
		// Both start as orgID. Given a key, the name is looked up for messages, and the
		// delete-status check in getOrganizationName makes an already deleted organization fail
		// here, before authorization or orchestration. Given a name, only the key is resolved.
		String orgKey = orgID;
		String name = orgID;
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);
    		if (!isOrgName)
    			name = getOrganizationName(orgKey, true);
        }
        catch (OrganizationAlreadyDeletedException e) {
        	throw e;
        }
        catch (NoSuchOrganizationException e) {
        	throw e;
        }
        catch (Exception ex) {
            String message = OrgMgrUtil.buildExceptionMessage("IAM-3051055", new Object[] { name });
            OrganizationDeleteException ode = new OrganizationDeleteException(message);
            ode.setErrorCode("IAM-3051055");
            ode.setErrorData(new Serializable[] { name });
            throw ode;
        }        
        
        // The check uses the resolved key with the DELETE action, and the denial message names the
        // organization by name.
        if (isAuthorizationCheckRequired()) {
	        
	        String loggedUser = ContextManager.getOIMUser();
	        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	        AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.DELETE);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, PolicyConstants.OrganizationActions.DELETE, name, "Organization".toLowerCase() });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "delete", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054101");
	            ade.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.DELETE, name, "Organization".toLowerCase()});
	            throw ade;
	        }
	    }
                
        // DELETE targets the single resolved key.
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey); 
        Orchestration orchChange = new Orchestration("DELETE", true, target);
        
        // The flag travels as a context-aware string "TRUE" or "FALSE" under the same parameter
        // name the bulk delete uses.
        String ignore = ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE";
        orchChange.addParameter("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignore));
        
        OrchestrationResult result = null;
        try {
            result = m_orchEngine.orchestrate(orchChange);
        }
        catch (OrganizationOrphanedPublishedEntitiesException ex) {
        	throw ex;
        }
        catch (ValidationFailedException e) {
            // Validation codes map onto typed exceptions: IAM-3051028 to already deleted,
            // IAM-3051031 to sub-organizations and users exist, IAM-3051029 to sub-organizations
            // exist, IAM-3051030 to users exist. Any other code becomes a plain
            // OrganizationDeleteException. IAM-3051028 is also the code getOrganizationName sets
            // for a deleted organization, so both steps report it alike.
            String errorCode = e.getErrorCode();
            
            if ("IAM-3051028".equals(errorCode)) {
            	OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(e.getMessage(), e);
            	throw ex;
            }
            if ("IAM-3051031".equals(errorCode)) {
            	OrganizationDeleteSubOrgsUsersExistException ex = new OrganizationDeleteSubOrgsUsersExistException(e.getMessage(), e);
            	throw ex;
            }
            if ("IAM-3051029".equals(errorCode)) {
            	OrganizationDeleteSubOrgsExistException ex = new OrganizationDeleteSubOrgsExistException(e.getMessage(), e);
            	throw ex;
            }
            if ("IAM-3051030".equals(errorCode)) {
            	OrganizationDeleteUsersExistException ex = new OrganizationDeleteUsersExistException(e.getMessage(), e);
            	throw ex;
            }
            OrganizationDeleteException ex = new OrganizationDeleteException(e.getMessage(), e);
            throw ex;
        }
        // A process that ends FAILED throws with the kernel error text and keeps the failure
        // reason as the cause.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable throwable = m_orchEngine.getFailureReason(result.getProcessId());
            throw new OrganizationDeleteException(getKernelErrors(throwable), throwable);
        }
        // Flushed only after success. User_Organization_Membership holds the per-user key lists
        // built by getUserMemberships, so clearing it makes those lists be rebuilt on next use;
        // Organization_Chain is flushed again by disable, by modify on a parent change and by bulk
        // changes.
        Cache cache = Cache.getInstance();
        cache.flushCategory("OESDefinition");
        cache.flushCategory("Organization_Chain");
        cache.flushCategory("User_Organization_Membership");
        
        //Refresh the entity-publication cache
        try {
            EntityPublicationServiceInternal publicationSercive = (EntityPublicationServiceInternal) Platform.getService(EntityPublicationServiceInternal.class);
            publicationSercive.refreshObject(orgKey, PolicyConstants.Resources.ORGANIZATION);
        }
        catch (Exception e) {
        	Log.LOGGER.logp(Level.WARNING, getClass().getName(), "delete", "entity-publication cache refresh failed for orgKey: " + orgKey + " deletion");
        }        
    }

    /**
     * findOrganization resolves the attribute match to one key and the key-based delete does the
     * rest. OrganizationAlreadyDeletedException passes through as is; any other
     * OrganizationManagerException is rewrapped as OrganizationDeleteException keeping its message
     * and cause but not its error code.
     */
    @Override
    public void delete(String attributeName, Object attributeValue)
			throws OrganizationDeleteException,
					NoSuchOrganizationException,
					OrganizationAlreadyDeletedException,
					OrganizationDeleteSubOrgsExistException,
					OrganizationDeleteSubOrgsUsersExistException,
					OrganizationDeleteUsersExistException, 
					AccessDeniedException, 
					OrganizationOrphanedPublishedEntitiesException,
					SearchKeyNotUniqueException {

        String orgKey = null;
        try {
        	orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
        	
        	delete(orgKey, false);
        } catch (OrganizationAlreadyDeletedException e) {
        	throw e;
        } catch (OrganizationManagerException e) {
            OrganizationDeleteException ode = new OrganizationDeleteException(e.getMessage(), e.getCause());
            throw ode;
        }
    }

    /**
     * Deletes an organization <br>
     * @param orgID organization key or name
     * @param isOrgName <code>true</code> if orgID is the organization name
     */
	@Override
	public void delete(String orgID, boolean isOrgName)
			throws OrganizationDeleteException,
					NoSuchOrganizationException,
					OrganizationAlreadyDeletedException,
					OrganizationDeleteSubOrgsExistException,
					OrganizationDeleteSubOrgsUsersExistException,
					OrganizationDeleteUsersExistException,
					OrganizationOrphanedPublishedEntitiesException,
					AccessDeniedException {
		// Only isOrgName is put in the map, so ignoreOrphanedPublishedEntities takes its false
		// default in the map-based delete.
		Map<String, Object> controlParams = new HashMap<String, Object>();
		controlParams.put("isOrgName", Boolean.valueOf(isOrgName));
		
		delete(orgID, controlParams);
	}

    /**
     * Disables an organization.
     *
     * @param orgID     organization key or name
     * @param isOrgName <code>true</code> if orgID is the organization name
     */
    @Override
	public void disable(String orgID, boolean isOrgName)
			throws OrganizationDisableException,
					NoSuchOrganizationException,
					OrganizationAlreadyDeletedException,
					OrganizationDisableSubOrgsExistException,
					OrganizationDisableSubOrgsUsersExistException,
					OrganizationDisableUsersExistException, 
					AccessDeniedException {

    	
		// Resolution mirrors delete: a key input gets its name looked up with the delete-status
		// check, so a deleted organization fails before authorization.
		String orgKey = orgID;
		String name = orgID;
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);
            if (!isOrgName)
            	name = getOrganizationName(orgKey, true);
        }
        catch (OrganizationAlreadyDeletedException e) {
        	// The error code is reset to IAM-3051032, the code the DISABLE validation below maps
        	// to this same exception, so a deleted organization reports one code whichever step
        	// detects it.
        	e.setErrorCode("IAM-3051032");
        	throw e;
        }
        catch (NoSuchOrganizationException e) {
        	throw e;
        }
        catch (OrganizationManagerException e) {
            OrganizationDisableException ode = new OrganizationDisableException(e.getMessage(), e);
            throw ode;
        }
        catch (Exception ex) {
            OrganizationDisableException ode = new OrganizationDisableException(ex.getMessage(), ex);
            throw ode;
        }                

        // Disabling is authorized with the MODIFY action on the resolved key, the same action that
        // modify and enable use.
        if (isAuthorizationCheckRequired()) {
	        
	        String loggedUser = ContextManager.getOIMUser();
	        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	        AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.MODIFY);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, name, PolicyConstants.Resources.ORGANIZATION });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "disable", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054101");
	            ade.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, name, PolicyConstants.Resources.ORGANIZATION});
	            throw ade;
	        }
	    }

        // DISABLE targets the single key and carries no parameters.
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        Orchestration orchChange = new Orchestration("DISABLE", true, target);
        OrchestrationResult result = null;
        try {
            result = m_orchEngine.orchestrate(orchChange);
        }
        catch (ValidationFailedException e) {
        	// Validation codes map onto typed exceptions: IAM-3051032 to already deleted,
        	// IAM-3051035 to sub-organizations and users exist, IAM-3051033 to sub-organizations
        	// exist, IAM-3051034 to users exist; any other code becomes a plain
        	// OrganizationDisableException.
        	String errorCode = e.getErrorCode();
        	
        	if ("IAM-3051032".equals(errorCode)) {
        		OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(e.getMessage(), e);
            	throw ex;
        	}
            if ("IAM-3051035".equals(errorCode)) {
            	OrganizationDisableSubOrgsUsersExistException ex = new OrganizationDisableSubOrgsUsersExistException(e.getMessage(), e);
            	throw ex;
            }
            if ("IAM-3051033".equals(errorCode)) {
            	OrganizationDisableSubOrgsExistException ex = new OrganizationDisableSubOrgsExistException(e.getMessage(), e);
            	throw ex;
            }
            if ("IAM-3051034".equals(errorCode)) {
            	OrganizationDisableUsersExistException ex = new OrganizationDisableUsersExistException(e.getMessage(), e);
            	throw ex;
            }
        	
            OrganizationDisableException ex = new OrganizationDisableException(e.getMessage(), e);
            throw ex;
        }
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
            throw new OrganizationDisableException(getKernelErrors(e), e);
        }
        // Flushes the organization chain and the per-user membership lists, but not OESDefinition,
        // which delete and modify flush.
        Cache cache = Cache.getInstance();
        cache.flushCategory("Organization_Chain");
        cache.flushCategory("User_Organization_Membership");
    }
	
    /**
     * Disables the organization found by the given attribute.
     *
     * @param attributeName  attribute to search on
     * @param attributeValue value of the attribute
     */
	@Override
	public void disable(String attributeName, Object attributeValue)
			throws OrganizationDisableException, 
					NoSuchOrganizationException,
					OrganizationAlreadyDeletedException,
					OrganizationDisableSubOrgsExistException,
					OrganizationDisableSubOrgsUsersExistException,
					OrganizationDisableUsersExistException,
					AccessDeniedException,
					SearchKeyNotUniqueException {

			// Unlike the attribute-based delete and enable, copyErrorInfo carries the original
			// error code and data onto the rewrapped exception, while the cause is the original's
			// cause.
			try {
				String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
				disable(orgKey, false);
	    	} catch (OrganizationAlreadyDeletedException e) {
	        	throw e;
	        } catch (OrganizationManagerException e) {
            OrganizationDisableException ode = new OrganizationDisableException(e.getMessage(), e.getCause());
            ode.copyErrorInfo(e);
            throw ode;
        }
    }

    /**
     * Enable an already disabled Organization<br>
     *
     * @param orgID     organization key or name
     * @param isOrgName <code>true</code> if orgID is the organization name
     */
    @Override
    public void enable(String orgID, boolean isOrgName)
			throws OrganizationEnableException, 
				NoSuchOrganizationException,
			    OrganizationAlreadyDeletedException,
			    AccessDeniedException {    	
		
		// Resolution mirrors delete: a key input gets its name looked up with the delete-status
		// check, so a deleted organization fails before authorization.
		String orgKey = orgID;
		String name = orgID;
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);
    		if (!isOrgName)
    			name = getOrganizationName(orgKey, true);     
        }
        catch (OrganizationAlreadyDeletedException ex) {
        	throw ex;        	
        }
        catch (NoSuchOrganizationException e) {
        	throw e;
        }
        catch (Exception e) {
        	OrganizationEnableException oee = new OrganizationEnableException(e.getMessage(), e);
        	throw oee;
		}
        
        // Authorized with MODIFY, but the denial message names the MODIFY_ORGANIZATION_STATUS
        // privilege in lower case.
        if (isAuthorizationCheckRequired()) {
	        
	        String loggedUser = ContextManager.getOIMUser();
	        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	        AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.MODIFY);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, OrganizationManagerConstants.Privilege.MODIFY_ORGANIZATION_STATUS.getId().toLowerCase(), name, "Organization".toLowerCase() });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "enable", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054101");
	            ade.setErrorData(new Object[] { loggedUser, OrganizationManagerConstants.Privilege.MODIFY_ORGANIZATION_STATUS.getId().toLowerCase(), name, "Organization".toLowerCase() });
	            throw ade;
	        }
	    }
                
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        Orchestration orchChange = new Orchestration("ENABLE", true, target);
        OrchestrationResult result = null;
        try {
            result = m_orchEngine.orchestrate(orchChange);
        }
        catch (ValidationFailedException e) {
        	String errorCode = e.getErrorCode();
        	
        	// Only IAM-3051038 is singled out: it becomes OrganizationAlreadyDeletedException
        	// whose message is the ORG_ALREADY_DELETED enum name and whose error code is copied
        	// from the validation failure.
        	if ("IAM-3051038".equals(errorCode)) {
        		OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(OrganizationManagerConstants.ErrorCodes.ORG_ALREADY_DELETED.name());
        		ex.setErrorCode(errorCode);
        		throw ex;
        	}
            OrganizationEnableException ex = new OrganizationEnableException(e.getMessage(), e);
            throw ex;
        }               
        // After a successful enable no cache category is flushed, unlike disable.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
            throw new OrganizationEnableException(getKernelErrors(e), e);
        }         
    }

    /**
     * Enables the organization found by the given attribute.<br>
     *
     * @param attributeName  attribute to search on
     * @param attributeValue value of the attribute
     */
    @Override
    public void enable(String attributeName, Object attributeValue)
            throws OrganizationEnableException, 
            		OrganizationAlreadyDeletedException,
            		NoSuchOrganizationException,
            		AccessDeniedException,
            		SearchKeyNotUniqueException {
    	
		// The found key goes to the key-based enable; other OrganizationManagerExceptions are
		// rewrapped with the original exception itself as cause.
		try {
			String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
			enable(orgKey, false);
		} catch (OrganizationAlreadyDeletedException e) {
        	throw e;
		}
		catch (OrganizationManagerException e) {
			OrganizationEnableException oee = new OrganizationEnableException(e.getMessage(), e);
			throw oee;
		}
    }

	/**
	 * Bulk enable through the shared status-change path; ids are keys unless isOrgName is true.
	 */
	@Override
	public OrganizationManagerBulkResult enable(Set<String> orgIDs, boolean isOrgName)
			throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		return changeOrganizationStatus(OrganizationManagerConstants.Operations.ENABLE, orgIDs, isOrgName);		
	}

	@Override
	public OrganizationManagerBulkResult disable(Set<String> orgIDs, boolean isOrgName)
			throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		// Bulk disable through the same path; the bulk result reports per-key successes and
		// failures instead of throwing for each one.
		OrganizationManagerBulkResult ombr = changeOrganizationStatus(OrganizationManagerConstants.Operations.DISABLE, orgIDs, isOrgName);	
		return ombr;
	}
	
	@Override
	public OrganizationManagerBulkResult delete(Set<String> orgIDs, boolean isOrgName)
			throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		// Only isOrgName is set, so the orphaned-entities flag defaults to false for every
		// organization in the batch.
		Map<String, Object> controlParams = new HashMap<String, Object>();
		controlParams.put("isOrgName", Boolean.valueOf(isOrgName));

		return delete(orgIDs, controlParams);
	}
	
	@Override
	 public OrganizationManagerBulkResult delete(Set<String> orgIDs, Map<String, Object> controlParams)
			 throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		 // Accepts the same control flags as the single-key delete;
		 // ignoreOrphanedPublishedEntities is sent with every organization in the batch.
		 return changeOrganizationStatus(OrganizationManagerConstants.Operations.DELETE, orgIDs, controlParams);		 
	 }

    /**
     * Every attribute entry, null values included, becomes an orchestration parameter of the same
     * name. Example: a parent key of 7L and a flag set to true are sent as "7" and "1"; a false
     * Boolean becomes "0".
     */
    private void addAttributesToOrchestration(Orchestration orchChange,
            HashMap<String, Object> attributes, String context) {
        Set<String> keys = attributes.keySet();
        for (String key : keys) {
            Log.LOGGER.log(Level.FINER, "Attribute to " + context + " - ", key);

            Serializable value = getSerializable(key, attributes.get(key));
            // booleans are passed as "1"/"0"
            if (value instanceof Boolean)
            	value = ((Boolean)value).booleanValue() ?  "1" : "0"; 
            orchChange.addParameter(key, value);
        }
    }

    /**
     * Only the ORG_PARENT_KEY attribute has a Long turned into its decimal string; every other
     * value is cast to Serializable as is, so a value that is not Serializable fails with a
     * ClassCastException.
     */
    private Serializable getSerializable(String key, Object o) {
        if (o == null)
            return null;
        if (key.equals(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()) &&
            o instanceof Long)
            o = o.toString();
        return (Serializable) o;
    }
    /**
     * Wraps a value in the ContextAware type picked by its runtime class; null stays null, and
     * anything not matched, such as a Long or a Boolean, is wrapped as the string from toString.
     */
    private ContextAware getContextAwareXXX(Object o) {

        ContextAware ctxAware     = null;
        if (o == null)
            return null;
        ContextAware ctxValue = null;
        if (o instanceof String)
            ctxValue = new ContextAwareString((String) o);
        else if (o instanceof Integer)
            ctxValue = new ContextAwareNumber(((Integer) o).intValue());
        else if (o instanceof Date)
            ctxValue = new ContextAwareDate((Date) o);
        else if (o instanceof HashMap)
            ctxValue = new ContextAwareHashMap((HashMap)o);
        else if (o instanceof Timestamp)
            ctxValue = new ContextAwareTimestamp((Timestamp) o);
        else
            ctxValue = new ContextAwareString(o.toString());

        return ctxValue;
    }

    /**
     * Modifies an existing organization with the given attributes. The organization is
     * identified by its key or, when no key is set, by its name.
     * <br>
     * @param org     the Organization to modify
     */
    @Override
    public String modify(final Organization org)
            throws NoSuchOrganizationException, OrganizationModificationException, 
            		AccessDeniedException {
        // The organization is found by its entity id when set, otherwise by the name attribute;
        // the returned string is the orchestration result.
        String loggedUser;
        String loggedUserKey;

        // Runs before the attributes are read, so a modify by key of an organization with no
        // stored parent and no parent attribute also sends Top's key, and that triggers the
        // change-parent check below.
        setParentOrgToTopIfNotSet(org);
        
    	String orgKey = org.getEntityId();
    	String orgName = null;
    	try {
    	    orgName = (String)org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
    	    // With a key, getEntityId is called only for its checks and its result is discarded;
    	    // without one, the name is resolved to the key.
    	    if(orgKey != null) {
				Utils.getEntityId("Organization",
						orgKey, false);
    	    }
    	    else {
				orgKey = Utils.getEntityId("Organization", orgName, true);
    	    }
	    }
    	catch (NoSuchOrganizationException e) {
        	throw e;
        }
	    catch (Exception e) {
			OrganizationModificationException ome = new OrganizationModificationException(e.getMessage(), e);
			throw ome;
		}
    	// Reached only on the name path, when resolving the name returned null.
    	if (orgKey == null) {
    		// neither an organization key nor a name was supplied
    		String message = OrgMgrUtil.buildExceptionMessage("IAM-3051044", null);
			OrganizationModificationException ome = new OrganizationModificationException(message);
			ome.setErrorCode("IAM-3051044");
			throw ome;
    	}
    	
        // Read after the default parent was filled in, so a Top parent key added there is among
        // the attributes sent.
        HashMap<String, Object> attributes = org.getAttributes();

        // The first check needs MODIFY on the resolved key; the denial message names the
        // organization by the name attribute, which may be null.
        if (isAuthorizationCheckRequired()) {
        	loggedUser = ContextManager.getOIMUser();
			loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey,
					PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.MODIFY);
			if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101",
						new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgName,
								"Organization".toLowerCase() });
				Log.LOGGER.logp(Level.FINE, getClass().getName(), "modify", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054101");
				ade.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgName,
						"Organization".toLowerCase() });
				throw ade;
			}
			
			// setting a parent also needs the change-parent permission
			Object parentOrgKey = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
			// An empty string counts as no parent. A denial is reported with the same code and
			// message data as the MODIFY denial above.
			if(parentOrgKey != null && !"".equals(parentOrgKey)){
				AuthorizationResult authzResult2 = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.CHANGE_PARENT);

				if(!authzResult2.isAllowed()) {
					String message2 = OrgMgrUtil.buildExceptionMessage("IAM-3054101",
									new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgName,
											"Organization".toLowerCase() });
							Log.LOGGER.logp(Level.FINE, getClass().getName(), "modify", message2);
							AccessDeniedException ade2 = new AccessDeniedException(message2);
							ade2.setErrorCode("IAM-3054101");
							ade2.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgName,
									"Organization".toLowerCase() });
							throw ade2;
				}
			}
			
		}
        

		// MODIFY targets the resolved key and carries every attribute of the organization as
		// parameters.
		OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        Orchestration orchChange = new Orchestration("MODIFY", true, target);

        addAttributesToOrchestration(orchChange, attributes, "modify");
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orchChange);
            if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
                Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
                throw new OrganizationModificationException(getKernelErrors(e), e);
            }
			// OESDefinition is flushed after every successful modify; other categories only when
			// the matching attribute was part of the change: the name flushes RuleDefinition and
			// the parent key flushes Organization_Chain.
			Cache cache = Cache.getInstance();
			cache.flushCategory("OESDefinition");

            if (attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())) {
                cache.flushCategory("RuleDefinition");
            }
  
            if (attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId())) {
            	cache.flushCategory("Organization_Chain");
            }

			// refresh the entity-publication cache when the name or type changes
			if(attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()) ||
					attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_TYPE.getId())) {
				// Name or type changes refresh the publication cache for this key; unlike in
				// delete, a refresh failure is not caught here, so it reaches the caller after the
				// orchestration has completed.
				EntityPublicationServiceInternal publicationSercive = (EntityPublicationServiceInternal) Platform.getService(EntityPublicationServiceInternal.class);
				publicationSercive.refreshObject(orgKey, PolicyConstants.Resources.ORGANIZATION);
			}
            // The engine's result is returned through toString, or null when the engine gives
            // none.
            return (orchResult.getResult() == null) ? null : orchResult.getResult().toString();
        }
        catch (ValidationFailedException e) {
            OrganizationModificationException ome = new OrganizationModificationException(e.getMessage(), e);
            throw ome;        
        } 
    }

    /**
     * Modifies the organization found by the given attribute with the given attributes.
     * <br>
     * @param attributeName  attribute to search on
     * @param attributeValue value of the attribute
     * @param attributes     attributes to set
     */
    @Override
	public String modify(String attributeName, Object attributeValue, HashMap<String, Object> attributes)
        		throws OrganizationManagerException, 
        				AccessDeniedException, SearchKeyNotUniqueException {

        // The found key becomes the entity id of a new Organization holding only the given
        // attributes, so modify works by key and the name lookup path is not taken.
        String result = null;

		String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
		Organization modifyOrg = new Organization(orgKey, attributes);
        result = modify(modifyOrg);

        return result;
    }

    /**
     * Returns the organizations that match the search criteria, limited to the scope
     * the logged-in user may see.
     * @param criteria     search criteria
     * @param retAttrs     attributes to return; all attributes when null or empty
     * @param params       paging and sorting parameters
     * @return list of organizations
     */
    @Override
	public List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params)
			throws OrganizationManagerException, AccessDeniedException {

		// User name and key are read even when no check runs; they feed only the check and its
		// denial message.
		String loggedUser = ContextManager.getOIMUser();
		String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

		// Starts as the caller's criteria and is replaced only when an organization-scope
		// obligation comes back.
		SearchCriteria authorizedCriteria = criteria;
		if (isAuthorizationCheckRequired()) {
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey,
					PolicyConstants.Resources.ORGANIZATION, PolicyConstants.OrganizationActions.VIEW_SEARCH);
			if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101",
						new Object[] { loggedUser, PolicyConstants.OrganizationActions.VIEW_SEARCH,
								"Organization".toLowerCase() });
				Log.LOGGER.logp(Level.FINE, getClass().getName(), "modify", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054101");
				ade.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.VIEW_SEARCH,
						"Organization".toLowerCase() });
				throw ade;
			}

			// With an organization-scope obligation, the caller's criteria are ANDed with the
			// obligation's criteria, limiting results to the organizations the policy allows.
			if (authzResult.hasObligations()) {
				OrganizationScopeObligation o = (OrganizationScopeObligation) authzResult
						.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());

				if (o != null) {
					SearchCriteria oblCrit = o.getSearchCriteria();

					// When the obligation's second argument is a HashSet of keys, every ':', ']'
					// and '[' is stripped from each value and the set is refilled in place, so the
					// obligation's own criteria object is changed. Example: "[105]" becomes "105";
					// values that collapse to the same string merge into one entry.
					if(oblCrit.getSecondArgument() instanceof HashSet) {

						HashSet<String> s = (HashSet<String>)oblCrit.getSecondArgument();
						HashSet<String> s1 = new HashSet<String>();
						for(String val : s) {
							// strip ':', ']' and '[' from the scoped organization keys
							val = val.replaceAll(":", "");
							val = val.replaceAll("]", "");
							val = val.replaceAll("\\[", "");
							s1.add(val);
						}
						s.clear();
						s.addAll(s1);
					}
					// The combined criteria, not the caller's, are what findEntities receives
					// below.
					authorizedCriteria = new SearchCriteria(criteria,
							o.getSearchCriteria(),
							SearchCriteria.Operator.AND);
				}
			}
		}

        // if no attribute names supplied then retrieve all the attributes
        if (retAttrs == null || retAttrs.size() == 0) {
    		// No requested attributes means every attribute of the Organization definition plus
    		// the foreign search attributes that Utils.insertForeignSearchAttrs adds.
    		EntityDefinition entityDef = null;
			try {
				entityDef = m_entityManager.getEntityDefinition("Organization");
			} catch (NoSuchEntityException e) {
	    		String message = LRB.DEFAULT.getString("IAM-3050030");
	            Log.LOGGER.logp(Level.WARNING, getClass().getName(), "lookup", e.getMessage(), e);
	            OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, e.getCause());
	            orgMgrEx.setErrorCode("IAM-3050030");
	    		throw orgMgrEx;
			}
    		Set<String> attrs = entityDef.getAttributeNames();
    		retAttrs = new HashSet<String>(attrs);
    		
    		Utils.insertForeignSearchAttrs(retAttrs, "Organization");
        }

        List<Entity> entities = null;

        // Defaults: start at row 1, end index -1 (the value the member queries call ALL_ROWS),
        // sorted by Organization Name, descending.
        int minIndex = 1;
        int maxIndex = -1;
        String sortedby = "Organization Name";
        boolean isAscending = false;
        Searchable.SortOrder order = null;

        // All four keys are read in one try block, so a cast failure on STARTROW or ENDROW, which
        // must be Integer, is logged and leaves the later keys unread. Example: {STARTROW=11,
        // ENDROW=20, SORTORDER=ASCENDING} asks for rows 11 to 20 sorted ascending by Organization
        // Name.
        if (params != null && params.size() > 0) {
            try {
                if (params.get("STARTROW") != null && !params.get("STARTROW").toString().equals(""))
                    minIndex = (Integer) params.get("STARTROW");
                if (params.get("ENDROW") != null && !params.get("ENDROW").toString().equals(""))
                    maxIndex = (Integer) params.get("ENDROW");
                if (params.get("SORTEDBY") != null && !params.get("SORTEDBY").toString().equals(""))
                    sortedby = params.get("SORTEDBY").toString();
                // SORTORDER counts only when it is the Searchable.SortOrder.ASCENDING constant
                // itself, compared by identity; the string "ASCENDING" leaves the order
                // descending.
                if (params.get("SORTORDER") != null && !params.get("SORTORDER").toString().equals("") &&
                    params.get("SORTORDER") == Searchable.SortOrder.ASCENDING)
                    isAscending = true;
            } catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", 
                                "IAM-3051312", e.getMessage());
            }
            order = Searchable.SortOrder.ASCENDING;
        }

        // Whatever was set above, the order ends up DESCENDING unless SORTORDER matched, so with
        // no params results are sorted descending.
        if (!isAscending) 
            order = Searchable.SortOrder.DESCENDING;
        try {
        	// findEntities gets its own copy of the attribute names, and a second copy drives the
        	// copying of values into each Organization.
        	Set<String> retAttrs1 = new HashSet<String>(retAttrs);
            entities = m_entityManager.findEntities("Organization", authorizedCriteria, 
                                                    retAttrs1, minIndex, maxIndex,
                                                    sortedby, order);
            List<Organization> orgs = new ArrayList<Organization>(entities.size());
            Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
            for (Entity entity : entities) {
                // create the organization
                String entityID = entity.getID();
                Organization org = new Organization(entityID);
                // set the attributes
                for (String attr : lookupableAttrs) {
                    Object value = entity.getAttribute(attr);
                    org.setAttribute(attr, value);
                }
                // act_key is always copied, even when not requested, so every returned
                // Organization carries it, possibly as null.
                org.setAttribute("act_key", entity.getAttribute("act_key"));
                orgs.add(org);
            }
            return orgs;
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", e);
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(
            		LRB.DEFAULT.getString("IAM-3051005"), e);
            orgMgrEx.setErrorCode("IAM-3051005");
    		throw orgMgrEx;
        }
    }


    /**
     * Returns details of the requested organization <br>
     * @param orgID organization key or name
     * @return Organization details
     */
    @Override
    public Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName)
    	throws OrganizationManagerException, AccessDeniedException {

    	// Delegates with no operation context for the attribute-level authorization.
    	return getDetails(orgID, retAttrs, isOrgName, null);
    }
    
    /**
     * Returns one organization with the requested attributes the user may look up; a null or empty
     * set means every attribute.
     */
    @Override
    public Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName, OperationContext opContext)
        throws OrganizationManagerException, AccessDeniedException {
    	Log.LOGGER.entering(getClass().getName(), "getDetails", new Object[]{orgID, retAttrs});

		String orgKey = orgID;
        try {
            // Resolves a name or passes a key through Utils.getEntityId;
            // NoSuchOrganizationException passes through and every other failure is wrapped with
            // its cause.
            orgKey = Utils.getEntityId("Organization", orgID, isOrgName);
        }
        catch (NoSuchOrganizationException e) {
        	throw e;
        }
        catch (Exception e) {
        	throw new OrganizationManagerException(OrganizationManagerConstants.ErrorCodes.ORG_ENABLE_FAILED.toString(), e);
        }

        // if no attribute names supplied then retrieve all the attributes
        if (retAttrs == null || retAttrs.size() == 0) {
    		// Same default as search: every definition attribute plus the foreign search
    		// attributes.
    		EntityDefinition entityDef = null;
			try {
				entityDef = m_entityManager.getEntityDefinition("Organization");
			} catch (NoSuchEntityException e) {
	    		String message = LRB.DEFAULT.getString("IAM-3050030");
	            Log.LOGGER.logp(Level.WARNING, getClass().getName(), "getDetails", e.getMessage(), e);
	            OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, e.getCause());
	            orgMgrEx.setErrorCode("IAM-3050030");
	    		throw orgMgrEx;
			}
    		Set<String> attrs = entityDef.getAttributeNames();    		
    		retAttrs = new HashSet<String>(attrs);
    		Utils.insertForeignSearchAttrs(retAttrs, "Organization");
        }
        
		// Attribute-level authorization: retAttrs is narrowed with retainAll to the attributes the
		// user may look up, so unauthorized attributes are simply absent from the result. A
		// non-empty set passed by the caller is narrowed in place. A denial of the whole lookup
		// becomes AccessDeniedException IAM-3054125 carrying the key.
		if (isAuthorizationCheckRequired()) {
			try {
				Set<String> authorizedRetAttrs = AuthorizationUtils.getAuthorizedLookupableAttrs(null, orgKey, PolicyConstants.Resources.ORGANIZATION, retAttrs, opContext);
				
				retAttrs.retainAll(authorizedRetAttrs);
			} catch (AccessDeniedException noAccessEx) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "modify", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;	
			}
		}

        Entity entity = null;
        // A ProviderException whose message is exactly ORGANIZATION_NOT_FOUND becomes
        // NoSuchOrganizationException IAM-3051008 with the key; any other failure is logged at
        // SEVERE and becomes IAM-3051005.
        try {
            // retrieve organization details
    		entity = m_entityManager.findEntity("Organization", orgKey, retAttrs);
        } catch (ProviderException pe) {
            if (pe.getMessage() != null && 
            	pe.getMessage().equals("ORGANIZATION_NOT_FOUND")) {            
            	NoSuchOrganizationException ex = new NoSuchOrganizationException(
            			LRB.DEFAULT.getString("IAM-3051008", new Object[] { orgKey }));
            	ex.setErrorCode("IAM-3051008");
                ex.setErrorData(new Serializable[] { orgKey });
                throw ex;
            }
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", pe);
            String message = LRB.DEFAULT.getString("IAM-3051005");
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, pe);
            orgMgrEx.setErrorCode("IAM-3051005");
    		throw orgMgrEx;
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", e);
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(
            		LRB.DEFAULT.getString("IAM-3051005"), e);
            orgMgrEx.setErrorCode("IAM-3051005");
    		throw orgMgrEx;
        }

		// The returned Organization takes the entity's id and one entry per name left in retAttrs,
		// each possibly null.
		String entityID = entity.getID();
		Organization org = new Organization(entityID);

		// set the attributes
		for (String attr : retAttrs) {
			Object value = entity.getAttribute(attr);
			org.setAttribute(attr, value);
		}
		
		
    	Log.LOGGER.exiting(getClass().getName(), "getDetails", new Object[]{org});
        return org;
    }

    /**
     * Returns details of the organization found by the given attribute <br>
     * @param attributeName  attribute to search on
     * @param attributeValue value of the attribute
     * @return Organization details
     */
    @Override
	public Organization getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
    		throws OrganizationManagerException, 
    				AccessDeniedException, 
    				NoSuchOrganizationException,
    				SearchKeyNotUniqueException {

    	
    	// findOrganization turns the attribute match into one key; the key-based lookup then
    	// applies its own resolution and authorization.
    	String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
    	return getDetails(orgKey, retAttrs, false);

    }

	@Override
	public String setUserMembershipRule(String orgKey, SearchRule userMembershipRule, boolean evaluateMembershipLater)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// The key is passed through Utils.getEntityId with isName false and the result replaces
		// it; any failure, including an unknown key, surfaces as a plain
		// OrganizationManagerException.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		// Setting a rule needs MODIFY on the organization.
		if(isAuthorizationCheckRequired()) {
			String loggedUser = ContextManager.getOIMUser();
	        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	        AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.MODIFY);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgKey, PolicyConstants.Resources.ORGANIZATION });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "setUserMembershipRule", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054101");
	            ade.setErrorData(new Object[] { loggedUser, PolicyConstants.OrganizationActions.MODIFY, orgKey, PolicyConstants.Resources.ORGANIZATION});
	            throw ade;			
		    }
		}
		
    	// The current rule is read first and sent as OLD_RULE_VALUE beside the new one; the read
    	// goes through getDetails, so attribute-level authorization applies and the old value may
    	// come back null.
    	Set<String> retAttrs = new HashSet<String>();    	    	
    	retAttrs.add(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
    	    	
		Organization organization = getDetails(orgKey, retAttrs, false);
		String oldRuleValue = (String)organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
		
		OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        // The flag travels as the string "true" or "false" under evaluateOrgUserRuleLater.
        Orchestration orchestration = new Orchestration("SET_MEMBERSHIP_RULE", true, target);			
        orchestration.addParameter(OrganizationManagerConstants.OLD_RULE_VALUE, oldRuleValue);
        orchestration.addParameter(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE, userMembershipRule);
        orchestration.addParameter("evaluateOrgUserRuleLater", String.valueOf(evaluateMembershipLater));
        
        OrchestrationResult orchResult = null; 
        
    	// Any exception from the engine is wrapped as OrganizationManagerException; the result
    	// string, or null, is returned.
    	try {
    		orchResult = m_orchEngine.orchestrate(orchestration); 
        } catch (Exception ex) {
        	throw new OrganizationManagerException(ex);
        } 
    	
    	return orchResult.getResult() == null ? null : orchResult.getResult().toString();
	}

	@Override
	public String setUserMembershipRule(String orgKey, SearchRule userMembershipRule)
			throws OrganizationManagerException, 
					AccessDeniedException {
		// Defaults to evaluating the membership later.
		return setUserMembershipRule(orgKey, userMembershipRule, true);
	}
	
	@Override
	public SearchRule getUserMembershipRule(String orgKey)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
    	Set<String> retAttrs = new HashSet<String>();    	    	
    	retAttrs.add(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
    	        
		// Reading the rule needs VIEW_SEARCH; a denial is IAM-3054125 with the key.
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "getUserMembershipRule", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;
	        }
		}
		
		Organization organization = getDetails(orgKey, retAttrs, false);
		String userMembershipRule = (String)organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
		
		SearchRule searchRule = null;
		// The stored rule string is parsed against the User entity; an organization with no rule
		// yields null rather than an empty rule.
		if (userMembershipRule != null) {
			searchRule = SearchRuleUtils.getSearchRule(userMembershipRule, "User");
		}
		
		return searchRule;
	}

	@Override
	public boolean isUserMemberOf(String orgKey, String userKey)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// Both ids are resolved first; either failing makes the call throw
		// OrganizationManagerException rather than return false.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
			userKey = Utils.getEntityId("User", userKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
    	
		boolean result = false;
    	
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "isUserMemberOf", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;
	        }
		}
		
		// Only the id field is requested because only entity ids are compared.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
		
		// getUserMemberships may add the user's home-organization relation and caches the key
		// list; its search applies the caller's organization scope, so an organization outside
		// that scope comes out as not a member.
		List<Organization> orgList = getUserMemberships(userKey, retAttrs, null, null);
		
		if (orgList != null) {
			// Linear scan with exact, case-sensitive comparison of entity ids; stops at the first
			// match.
			for (Iterator orgIterator = orgList.iterator(); orgIterator.hasNext();) {
				Organization organization = (Organization) orgIterator.next();
				String id = organization.getEntityId();
				
				if (id.equals(orgKey)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * STARTROW must be an Integer, widened to long; a Long or String value fails the cast, is
	 * logged, and the default stays. Example: {STARTROW=5} gives 5, {STARTROW="5"} gives the
	 * default.
	 */
	private long getMinIndexFromConfigParams(long defaultValue, Map<String,Object> configParams) {
		
		long minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            try {
                if (configParams.get("STARTROW") != null
                		&& !configParams.get("STARTROW").toString().equals(""))
                	minIndex = (Integer)configParams.get("STARTROW");
            } 
            catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", 
                                "IAM-3051312", e.getMessage());
            }
        }
        
        return minIndex;
	}

	/**
	 * Same rules for ENDROW: only an Integer replaces the default, and a cast failure is logged
	 * and ignored.
	 */
	private long getMaxIndexFromConfigParams(long defaultValue, Map<String,Object> configParams) {
		
		long minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            try {
                if (configParams.get("ENDROW") != null
                		&& !configParams.get("ENDROW").toString().equals(""))
                	minIndex = (Integer)configParams.get("ENDROW");
            } 
            catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", 
                                "IAM-3051312", e.getMessage());
            }
        }
        
        return minIndex;
	}

	/**
	 * SORTEDBY accepts any type through toString; null or an empty string keeps the default.
	 */
	private String getSortedByFromConfigParams(String defaultValue, Map<String,Object> configParams) {
		
		String sortedByAttributeName = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            try {
                if (configParams.get("SORTEDBY") != null
                		&& !configParams.get("SORTEDBY").toString().equals(""))
                	sortedByAttributeName = configParams.get("SORTEDBY").toString();
            } 
            catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", 
                                "IAM-3051312", e.getMessage());
            }
        }
        
        return sortedByAttributeName;
	}
	
	/**
	 * Whatever the default, the result is DESCENDING unless SORTORDER is the
	 * Navigatable.SortOrder.ASCENDING constant itself, compared by identity; null or empty
	 * configParams also give DESCENDING.
	 */
	private Navigatable.SortOrder getSortedOrderFromConfigParams(Navigatable.SortOrder defaultValue, Map<String,Object> configParams) {
		
		Navigatable.SortOrder sortOrder = defaultValue;
        boolean isAscending = false;  
	
        if (configParams != null && configParams.size() > 0) {
            try {
                if (configParams.get("SORTORDER") != null 
                		&& !configParams.get("SORTORDER").toString().equals("")
                		&& configParams.get("SORTORDER") == Navigatable.SortOrder.ASCENDING)
                	isAscending = true;
            } 
            catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", 
                                "IAM-3051312", e.getMessage());
            }
        	sortOrder = Navigatable.SortOrder.ASCENDING;
        }
        
        if (!isAscending)
        	sortOrder = Navigatable.SortOrder.DESCENDING;

        return sortOrder;
	}
	
	@Override
	public List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// The key is passed through Utils.getEntityId with isName false, then VIEW_SEARCH on the
		// organization is required.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		List<User> result = new ArrayList<User>();		
		
		if (isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "getOrganizationMembers", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;
	        }
		}
		
		// staticMembersOnly is read through String.valueOf, so Boolean.TRUE and the string "true"
		// in any case both select the static path. It is removed from the caller's map so it never
		// reaches the user search.
		Boolean onlyStatic = false;
		if ( configParams != null && configParams.get("staticMembersOnly") != null) {
			onlyStatic = Boolean.valueOf(String.valueOf(configParams.get("staticMembersOnly")));
			configParams.remove("staticMembersOnly");
		}

		try {
			// Static members are the users whose USER_ORGANIZATION equals the key, ANDed with sc
			// when given. configParams must be a HashMap or null for the cast; anything else fails
			// and is wrapped below.
			if (onlyStatic) {
				// users whose home organization is this organization
				SearchCriteria homeOrgCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), orgKey, SearchCriteria.Operator.EQUAL);
				if (sc != null) {
					sc = new SearchCriteria(sc,
							homeOrgCriteria,
							SearchCriteria.Operator.AND);
				}
				else {
					sc = homeOrgCriteria;
				}
				return m_userManager.search(sc, retAttrs, (HashMap)configParams);
			}
			else {
				// With start 1 and ALL_ROWS as end, every related user key is fetched from the
				// organization side (Entity1) of OrganizationUser; configParams are handed to the
				// user search instead.
				long ALL_ROWS = -1;
				
				Navigatable navigatable = (Navigatable)m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);
				
				RelationshipNavigateResult rnr = navigatable.navigate(orgKey, Navigatable.EntityType.Entity1, null, 0, 1L, ALL_ROWS, null, null);
				
	    		if (rnr.getStatus() == ProviderResult.Status.FAILURE)
	    		{
	    			Throwable e = rnr.getReason();
	    			throw new OrganizationManagerException(e);
	    		}
				
	    		// No related users returns the empty list without running a user search.
	    		if (rnr.getRelationList().size() == 0)
	    			return result;			
	    		
	    		List<String> usrKeys = rnr.getRelationList();
	    		
	    		if (retAttrs == null) 
			    	retAttrs = new HashSet<String>();     
				
			    // Users are fetched by USER_KEY IN the related keys and then ANDed with sc, so sc
			    // can only narrow the related users.
			    SearchCriteria usrSearchCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), usrKeys, SearchCriteria.Operator.IN);
			    
			    if (sc != null) {
			    	usrSearchCriteria = new SearchCriteria(usrSearchCriteria,
			    			sc,
			    			SearchCriteria.Operator.AND);
				}
			    
				result = m_userManager.search(usrSearchCriteria, retAttrs, (HashMap)configParams);
				
				return result;
			}
	    } catch (Exception ex) {
        	throw new OrganizationManagerException(ex);
        } 
	}
	
	@Override
	public List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		try {
			Map<String,Object> controls = new HashMap<String,Object>();
    		controls.put("isNameAttribute", false);

			controls.put("includeDeletedUsers", !isAuthorizationCheckRequired() && Utils.isDBDataProvider());
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}		
		
		List<Organization> result = new ArrayList<Organization>();
		
        String homeOrgKey = null;
		// The home organization key is read from the user's USER_ORGANIZATION attribute through
		// String.valueOf; a failed user lookup ends the call.
		try {
			// Get the User Home Organization
			Set<String> userRetAttrs = new HashSet<String>();
			userRetAttrs.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
			User user = m_userManager.getDetails(userKey, userRetAttrs, false);
			homeOrgKey = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		} catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}

		List<String> orgKeyList = null;

		// The per-user key list is looked up under "User_Organization_Membership." plus the user
		// key before any navigation.
		Cache cache = Cache.getInstance();
		orgKeyList = (List)cache.getFromCache("User_Organization_Membership." + userKey);
		if (orgKeyList == null) {
			orgKeyList = new ArrayList<String>();
			try {
				Navigatable navigatable = (Navigatable)m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);
				// On a cache miss, every related organization key is fetched from the user side
				// (Entity2) of OrganizationUser.
				RelationshipNavigateResult rnr = navigatable.navigate(userKey, Navigatable.EntityType.Entity2, null, 0, 1L, -1L, null, null);
				if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
					Throwable e = rnr.getReason();
					throw new OrganizationManagerException(e);
				}

				List<String> relations = rnr.getRelationList();
				// When the relation lacks the home organization, the relation is added through
				// OrgMgrUtil and the key goes first. Example: home 10 with relations [20, 30]
				// caches [10, 20, 30]; home 10 with relations [10, 20] caches [10, 20].
				if (homeOrgKey != null && 
					(relations == null || relations.isEmpty() || !relations.contains(homeOrgKey.toString()))) {
					OrgMgrUtil.addHomeOrgRelationForUser(userKey, homeOrgKey.toString());
					orgKeyList.add(homeOrgKey.toString());
				}
				for (String orgKey : rnr.getRelationList()) {
					orgKeyList.add(orgKey);
				}
			} catch (Exception ex) {
				throw new OrganizationManagerException(ex);
			}
			// Cached under the User_Organization_Membership category, which delete and single
			// disable flush; until then repeated calls skip the navigation and the relation
			// repair.
			cache.putInCache("User_Organization_Membership." + userKey, orgKeyList, "User_Organization_Membership");
		}

		// get the organizations
	    if (retAttrs == null) 
	    	retAttrs = new HashSet<String>();      			
	    // Organizations are fetched by key through search, so authorization, the scope obligation
	    // and configParams paging all apply.
	    SearchCriteria orgSearchCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), orgKeyList, SearchCriteria.Operator.IN);
	    if (sc != null) {
	    	orgSearchCriteria = new SearchCriteria(orgSearchCriteria, sc, SearchCriteria.Operator.AND);
		}
	    try {
			result = search(orgSearchCriteria, retAttrs, configParams);
	    	// Move home org to the top of list 
			if (configParams != null && sc == null && configParams.get("SORTEDBY") == null
					&& String.valueOf(configParams.get("homeOrgFirst")).equalsIgnoreCase("TRUE")) {
				// Runs only with configParams, no sc, no SORTEDBY and homeOrgFirst "TRUE" in any
				// case. The home organization is swapped with the first entry, not shifted: [A, B,
				// H, C] with home H becomes [H, B, A, C].
				Organization homeOrg = null;
				int i = 0;
				int size = result.size();
			    for (i = 0; i < size; i++) {
			    	if (result.get(i).getEntityId().equalsIgnoreCase(homeOrgKey)) {
			    		homeOrg = (Organization)result.get(i);
						break;
			    	}
			    }
			    if (homeOrg != null && i > 0) {
			    	result.set(i, result.get(0));
			    	result.set(0, homeOrg);
			    }
			}
			return result;
	    } catch (Exception ex) {
        	throw new OrganizationManagerException(ex);
        } 
	}
	
	@Override
	public List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {

		// The authorization check uses orgKey as passed, with no prior key resolution.
		if (isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "previewDynamicUserMembership", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;
	        }
		}

		try {
			Set<String> validationAttrs = new HashSet<String>();
			validationAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
			validationAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
			
			// A Deleted status, in any case, returns an empty list before the rule is looked at; a
			// failed lookup is wrapped.
			Entity org = OrgMgrUtil.findEntity(orgKey, validationAttrs);
			
			String status = (String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
			
			if (OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId().equalsIgnoreCase(status)) {
				return new ArrayList<User>();
			}
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		// if user membership rule is null then return empty list
		if (userMembershipRule == null) {
			return new ArrayList<User>();
		}
		
		// Augment the user membership rule with constraint on organization key
		userMembershipRule = OrgMgrUtil.getScopedUserMembershipRule(orgKey, userMembershipRule);
		
		// Previews run against the User entity over the OrganizationUser relation; attribute names
		// are mapped to provider columns for the query and mapped back for each result.
		String targetEntity = "User";
		String targetRelationship = "OrganizationUser";
		
		List<User> users = new ArrayList<User>();

		// add the user key attribute to the retrieve attribute set. This is required for constructing
		// the return value of previewDynamicUserMembership() method.
		if (retAttrs == null || retAttrs.size() == 0) {			
			// Defaults to every User attribute. USER_KEY is then added when missing, into the
			// caller's own set if one was passed.
			retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);
		}
		if (!retAttrs.contains(UserManagerConstants.AttributeName.USER_KEY.getId())) {
			retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		}
		Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
		
		// The password attribute is removed from both sets, so it is never returned even when
		// requested.
		String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
		// remove the password attribute from the return attributes
		if (retAttrs.contains(pwdAttr)) {
			retAttrs.remove(pwdAttr);
			lookupableAttrs.remove(pwdAttr);
		}
		
		try {
			Previewable previewable = (Previewable)m_entityManager.getRelationCapability(targetRelationship, Previewable.class);
			
			Set<String> lookupablePhysicalAttrs = RoleManagerUtils.mapAttributes2Columns(targetEntity, lookupableAttrs);
			
			// The rule is converted to entity-attribute form unless configParams has
			// fromRuleEngine set to true; the column conversion on the next line runs in every
			// case.
			if(configParams == null || configParams.get("fromRuleEngine") == null || !Boolean.valueOf(configParams.get("fromRuleEngine").toString())) {
				userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(userMembershipRule, "User");
			}
			
			userMembershipRule = SearchRuleUtils.convertSearchRule(userMembershipRule, RoleManagerUtils.getAttributesAndColumnsMap(targetEntity), targetEntity);
			List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();
			userMembershipRules.add(userMembershipRule);
			
			// Rows default to 1 through -1, and the order is DESCENDING unless SORTORDER is the
			// ASCENDING constant, as the helpers decide.
			long minIndex = getMinIndexFromConfigParams(1L, configParams);
			long maxIndex = getMaxIndexFromConfigParams(-1L, configParams);
			
			//get the sorting details 
		    String sortAttributeName = getSortedByFromConfigParams(null, configParams);
		    Navigatable.SortOrder sortOrder = getSortedOrderFromConfigParams(null, configParams);
	        

		    String sortByColumn = null;
	        // A sort attribute with no User target field throws IAM-3050009; since it is inside
	        // this try, it is caught below and wrapped in a further OrganizationManagerException.
	        if (sortAttributeName != null) {
	        	Set<String> sortByColumnSet = new HashSet<String>();
	        	sortByColumnSet.add(sortAttributeName);
	        	
	        	sortByColumnSet = m_entityManager.getTargetFields("User", sortByColumnSet);
	        	sortByColumn = sortByColumnSet.isEmpty() ? null : (String) sortByColumnSet.iterator().next();
	        	if (sortByColumn == null || sortByColumnSet.size() == 0) {
                    String message = OrgMgrUtil.buildExceptionMessage("IAM-3050009", null);
                    OrganizationManagerException ome = new OrganizationManagerException(message);
                    ome.setErrorCode("IAM-3050009");
                    throw ome;
	        	}
	        }
			
			RelationshipNavigateResult result = previewable.navigatePreview(userMembershipRules, null, lookupablePhysicalAttrs, 0, minIndex, maxIndex, sortByColumn, sortOrder);
			
			if (result.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = result.getReason();
				throw new OrganizationManagerException(e);
			}
			
			if (result.getRelationList().size() == 0) {
				return users;
			}
			
			// Each relation key becomes a User whose attributes are the provider's column values
			// mapped back to attribute names.
			for (String key : result.getRelationList()) {
				HashMap physicalAttrs = (HashMap)result.getRelationData().get(key);
				HashMap logicalAttrs = RoleManagerUtils.mapColumns2Attributes(targetEntity, physicalAttrs);
				users.add(new User(key, logicalAttrs));
			}
			
		} catch (Exception e) {
			throw new OrganizationManagerException(e);
		} 
		
		return users;
	}
	
	@Override
	public SearchRule getAvailableRolesRule(String orgKey) 
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// The key is resolved and authorized before the provider check, so a non-LDAP setup still
		// runs the authorization first; setAvailableRolesRule checks the provider first.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "getAvailableRolesRule", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] {orgKey });
				throw ade;		
	        }
		}
		
		//Throw an exception if DBDataProvider in use.
		if (!Utils.isLDAPDataProvider()) {
	        // java.lang.UnsupportedOperationException is unchecked and not wrapped, so it reaches
	        // the caller as is.
	        throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));		  
	    }
		
    	Set<String> retAttrs = new HashSet<String>();    	    	
		retAttrs.add(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
    	    	
		// The stored rule string is parsed against the Role entity; no rule gives null.
		Organization organization = getDetails(orgKey, retAttrs, false);
		String availableRolesRule = (String)organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
		
		SearchRule searchRule = null;
		if (availableRolesRule != null) {
			searchRule = SearchRuleUtils.getSearchRule(availableRolesRule, "Role");
		}
		
		return searchRule;
	}
	
	@Override
	public String setAvailableRolesRule(String orgKey, SearchRule searchRule) throws OrganizationManagerException, 
	AccessDeniedException {
		//Throw an exception if DBDataProvider is used.
		if(!Utils.isLDAPDataProvider()) {
			throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
		}
	
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		// Needs MODIFY; a denial reuses IAM-3054125 with the key.
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.MODIFY);
	        if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "setAvailableRolesRule", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] {orgKey });
				throw ade;		
	        }
		}
		
		Set<String> retAttrs = new HashSet<String>();   
		retAttrs.add(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
		Organization organization = getDetails(orgKey, retAttrs, false);
		String oldRuleValue = (String) organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
		
		OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        // Same SET_MEMBERSHIP_RULE operation as setUserMembershipRule; the two differ only in
        // which rule parameter is set, here ORGANIZATION_AVAILABLE_ROLES_RULE, and no
        // evaluate-later flag is sent.
        Orchestration orchestration = new Orchestration("SET_MEMBERSHIP_RULE", true, target);			
        orchestration.addParameter(OrganizationManagerConstants.OLD_RULE_VALUE, oldRuleValue);
        orchestration.addParameter(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, searchRule);
    	OrchestrationResult orchResult = null; 
    
    	try {
    		orchResult = m_orchEngine.orchestrate(orchestration); 
    	} catch (Exception ex) {
        	throw new OrganizationManagerException(ex);
    	} 
    	
    	return orchResult.getResult() == null ? null : orchResult.getResult().toString();		
	}
	
	@Override
	public List<Organization> getOrganizationsRoleIsAvailableTo(String roleKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		// No authorization call of its own; the final search performs the VIEW_SEARCH check and
		// applies the organization scope.
		if(!Utils.isLDAPDataProvider()) {
			throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
		}
		
		try {
			roleKey = Utils.getEntityId("Role", roleKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		List<Organization> result = new ArrayList<Organization>();	
		
		try {
			Navigatable navigatable = (Navigatable)m_entityManager.getRelationCapability("OrganizationRole", Navigatable.class);
			// Every related organization key is fetched from the role side (Entity2) of
			// OrganizationRole.
			RelationshipNavigateResult rnr = navigatable.navigate(roleKey, Navigatable.EntityType.Entity2, null, 0, 1L, -1L, null, null);
			if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = rnr.getReason();
				throw new OrganizationManagerException(e);
			}

			if (rnr.getRelationList().size() == 0) {
				return result;
			}

			List<String> orgKeys = new ArrayList<String>();
			for (String orgKey : rnr.getRelationList()) {
				orgKeys.add(orgKey);
			}

			// get the organizations
			if (retAttrs == null)
				retAttrs = new HashSet<String>();
			SearchCriteria orgSearchCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), orgKeys,
					SearchCriteria.Operator.IN);
			if (sc != null) {
				orgSearchCriteria = new SearchCriteria(orgSearchCriteria, sc, SearchCriteria.Operator.AND);
			}
			// Both the inner and the outer handler wrap, so a search failure arrives as an
			// OrganizationManagerException whose cause is itself an OrganizationManagerException.
			try {
				result = search(orgSearchCriteria, retAttrs, configParams);
				return result;
			} catch (Exception ex) {
				throw new OrganizationManagerException(ex);
			}
		} catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
	}
	
	@Override
	public List<Role> getRolesAvailableToOrganization(String orgKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams)
			throws OrganizationManagerException,
					AccessDeniedException {

		// The key is resolved and VIEW_SEARCH on the organization is required before any role
		// lookup.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		List<Role> availableRoles = new ArrayList<Role>();
		
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "getRolesAvailableToOrganization", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] {orgKey });
				throw ade;		
	        }
		}
		
		try {
			List<String> roleKeys = new ArrayList<String>();
			
			// roles published to the organization
			EntityPublicationService eps = (EntityPublicationService)Platform.getService(EntityPublicationService.class);
			// Published roles come first: each role publication in this organization's scope
			// contributes its entity id.
			List<EntityPublication> epList = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, orgKey, null);
			for (EntityPublication ep : epList) {
				String roleKey = ep.getEntityId();
				roleKeys.add(roleKey);
			}
			
			// With the LDAP provider, roles linked through OrganizationRole are appended when not
			// already listed, so the order is publications first and then relation-only roles.
			if (Utils.isLDAPDataProvider()) {
				// add roles related to the organization through the OrganizationRole relation
				Entity orgEntity = m_entityManager.findEntity("Organization", orgKey);
				List<Relation> relations = m_entityManager.findRelation(orgEntity, "OrganizationRole", null, 1L, -1L, null, null);
				for (Relation relation : relations) {
					Entity roleEntity = (Entity)relation.getParticipants().get("role");
					String roleKey = roleEntity.getID();
					//dedupe
					if (!roleKeys.contains(roleKey)) {
						roleKeys.add(roleKey);					
					}
				}	
			}
			
			if (retAttrs == null) 
				retAttrs = new HashSet<String>();     			
			// Roles are fetched through the role manager by ROLE_KEY IN the collected keys, ANDed
			// with sc; configParams pass through unchanged.
			SearchCriteria roleSearchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKeys, SearchCriteria.Operator.IN);
			if (sc != null) {				
				roleSearchCriteria = new SearchCriteria(roleSearchCriteria,	sc, SearchCriteria.Operator.AND);
			}
			try {
				availableRoles = m_roleManager.search(roleSearchCriteria, retAttrs, configParams);
				return availableRoles;
			} catch (Exception ex) {
				throw new OrganizationManagerException(ex);
			}
		} catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}

	}
	
	@Override
	public List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// Provider check, then key resolution, then VIEW_SEARCH authorization; a null rule returns
		// an empty list only after all three.
		if(!Utils.isLDAPDataProvider()) {
			throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
		}
		
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		if (isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
	            String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
	            Log.LOGGER.logp(Level.FINE, getClass().getName(), "previewDynamicAvailableRoles", message);
	            AccessDeniedException ade = new AccessDeniedException(message);
	            ade.setErrorCode("IAM-3054125");
	            ade.setErrorData(new Object[] { orgKey });
	            throw ade;
	        }
		}
		
		List<Role> availableRoles = new ArrayList<Role>();
		
		if (searchRule == null) {
			return availableRoles;
		}
		
		String targetEntity = "Role";
		String targetRelationship = "OrganizationRole";
		
		// add the role key attribute to the retrieve attribute set. This is required for constructing
		// the return value of previewDynamicAvailableRoles() method.
		if (retAttrs == null || retAttrs.size() == 0) {			
			// Defaults to every Role attribute; ROLE_KEY is then added when missing, into the
			// caller's own set if one was passed.
			retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);
		}
		if (!retAttrs.contains(RoleManagerConstants.ROLE_KEY)) {
			retAttrs.add(RoleManagerConstants.ROLE_KEY);
		}
		Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
		
		try {
			Previewable previewable = (Previewable)m_entityManager.getRelationCapability(targetRelationship, Previewable.class);
			
			Set<String> lookupablePhysicalAttrs = RoleManagerUtils.mapAttributes2Columns(targetEntity, lookupableAttrs);
			
			// Only the column conversion runs here; the user preview also converts the rule to
			// entity-attribute form first.
			searchRule = SearchRuleUtils.convertSearchRule(searchRule, RoleManagerUtils.getAttributesAndColumnsMap(targetEntity), targetEntity);
			List<SearchRule> searchRules = new ArrayList<SearchRule>();
			searchRules.add(searchRule);
			
			long minIndex = getMinIndexFromConfigParams(1L, configParams);
			long maxIndex = getMaxIndexFromConfigParams(-1L, configParams);
			
			//get the sorting details 
		    String sortAttributeName = getSortedByFromConfigParams(null, configParams);
		    Navigatable.SortOrder sortOrder = getSortedOrderFromConfigParams(null, configParams);
	        
			String sortByColumn = null;
			// Unlike the user preview, a sort attribute without a column mapping is not an error:
			// the sort column just stays null.
			if (sortAttributeName != null) {
				Set<String> sortByColumnSet = RoleManagerUtils.mapAttributes2Columns(targetEntity, new HashSet<String>(Collections.singleton(sortAttributeName)));
				sortByColumn = sortByColumnSet.isEmpty() ? null : sortByColumnSet.iterator().next();
			}
			RelationshipNavigateResult result = previewable.navigatePreview(searchRules, null, lookupablePhysicalAttrs, 0, minIndex, maxIndex, sortByColumn, sortOrder);
			
			if (result.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = result.getReason();
				throw new OrganizationManagerException(e);
			}
			
			if (result.getRelationList().size() == 0) {
				return availableRoles;
			}
			
			for (String key : result.getRelationList()) {
				HashMap physicalAttrs = (HashMap)result.getRelationData().get(key);
				HashMap logicalAttrs = RoleManagerUtils.mapColumns2Attributes(targetEntity, physicalAttrs);
				availableRoles.add(new Role(key, logicalAttrs));
			}
			
		} catch (Exception e) {
			throw new OrganizationManagerException(e);
		} 
		
		return availableRoles;
	}

	@Override
	public boolean isRoleAvailableTo(String orgKey, String roleKey) 
		throws OrganizationManagerException,
			AccessDeniedException {
		
		// Provider check first, then both keys are resolved and VIEW_SEARCH on the organization is
		// required.
		if(!Utils.isLDAPDataProvider()) {
			throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
		}
		
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
			roleKey = Utils.getEntityId("Role", roleKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		boolean result = false;
		
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "getRolesAvailableToOrganization", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] {orgKey });
				throw ade;		
	        }
		}
		
		// Availability is tested by looking the relation up with both participants: any
		// ProviderException counts as not available, while every other exception is wrapped.
		try {
			// populate participants
			HashMap<String, Entity> participants = new HashMap<String, Entity>();
			participants.put("organization", 
					new Entity("Organization", orgKey, false, null));
			participants.put("role", 
					new Entity("Role", roleKey, false, null));
			try {
				m_entityManager.findRelation("OrganizationRole", participants, null);
				result = true;
			} catch (ProviderException ex) {
				result = false;
			}
			return result;
		} catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}		
	}
	
	@Override
	public boolean isRoleDynamicallyAvailableTo(String orgKey,  String roleKey)
		throws OrganizationManagerException,
			AccessDeniedException {

		// Runs its own key resolution, authorization and provider check, then delegates to
		// isRoleAvailableTo, which repeats all three; the answer is the same relation lookup.
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
			roleKey = Utils.getEntityId("Role", roleKey, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		boolean result = false;
		
		if(isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
	        if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "getRolesAvailableToOrganization", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] {orgKey });
				throw ade;		
	        }
		}
		
		//Throw an exception if DB Data Provider is used.
		if(!Utils.isLDAPDataProvider()) {
			throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
		}
			
		result = isRoleAvailableTo(orgKey, roleKey);
		
		return result;
	}

	@Override
	public List<Organization> getChildOrganizations(String orgKey, Set<String> retAttrs, Map<String, Object> configParams)
		throws OrganizationManagerException, 
		AccessDeniedException {

		// A null key asks for top-level organizations; otherwise the key is resolved and
		// VIEW_SEARCH on it is required.
		if (orgKey != null)
		{
			try {
				orgKey = Utils.getEntityId("Organization", orgKey, false);
			}
			catch (Exception ex) {
				throw new OrganizationManagerException(ex);
			}
			if(isAuthorizationCheckRequired()) {
				String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
				AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey,
						PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
				if (!authzResult.isAllowed()) {
					String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125",
							new Object[] { orgKey });
					Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), "getChildOrganizations", message);
					AccessDeniedException ade = new AccessDeniedException(message);
					ade.setErrorCode("IAM-3054125");
					ade.setErrorData(new Object[] {orgKey });
					throw ade;		
				}
			}
		}
		List<Organization> results = new ArrayList<Organization>();
		// Deleted organizations are excluded in both branches by a NOT_EQUAL on Organization
		// Status.
		SearchCriteria deletedSearchCriteria = new SearchCriteria(
			"Organization Status",
			"Deleted",
			SearchCriteria.Operator.NOT_EQUAL);

		if (orgKey != null) {
			// Direct children only: parent_key equal to the key, with configParams paging and
			// sorting applied by search.
			SearchCriteria parentSearchCriteria = new SearchCriteria(
				"parent_key",
				orgKey, SearchCriteria.Operator.EQUAL);
			
			parentSearchCriteria = new SearchCriteria(parentSearchCriteria, deletedSearchCriteria, SearchCriteria.Operator.AND);
			
			results = search(parentSearchCriteria, retAttrs, configParams);

		} else {
			// The parent key is needed to find top-level entries, so it is added to a caller-given
			// set and marked for removal; a null set needs nothing because search then returns
			// every attribute.
			boolean removeParentKeyAttributeFromRetAttrs = false;

			// If the retAttrs does not contain parent_key then add it to the list
			if (retAttrs != null
				&& retAttrs.contains(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()) == false) {
				retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
				removeParentKeyAttributeFromRetAttrs = true;
			}
			
			// Search all non-deleted organizations
			results = search(deletedSearchCriteria, retAttrs, null);
			
			// Keys of all visible organizations
			List<String> visibleOrgKeys = new ArrayList<String>(results.size());
			// Keys of the unpaged fetch above, which search already limited to the caller's scope,
			// so a parent outside that scope is not among them.
			for (Organization organization : results)
			{
				visibleOrgKeys.add(organization.getEntityId());
			}

			// Identify top-level orgs, including orphaned entries whose
			// parent organization is not among the visible ones
			Set<String> topLevelKeys = new HashSet<String>();
			// Top level means no parent key, or a parent not among the visible keys. Example:
			// visible 1 (no parent), 2 (parent 1) and 3 (parent 9, not visible) give top-level 1
			// and 3.
			for (Organization organization : results) {
				Object o = organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
				if (o == null) {
					topLevelKeys.add(organization.getEntityId());
				} else {
					String parentKey = o.toString();
					if (visibleOrgKeys.contains(parentKey) == false) {
						topLevelKeys.add(organization.getEntityId());
					}
				}
			}
			List<Organization> topLevelOrgs = new ArrayList<Organization>();
			// Keeps the order of the unpaged search result.
			for (int i = 0; i < results.size(); i++) {
				Organization organization = (Organization)results.get(i);
				if (topLevelKeys.contains(organization.getEntityId())) {
					topLevelOrgs.add(organization);
				}
			}

			// Without configParams that list is returned as is. With them, the top-level keys are
			// searched again so paging and sorting apply to top-level organizations only, and the
			// added parent key attribute is taken back out of the caller's set before that search.
			if (configParams == null) {
				results = topLevelOrgs;
			} else {
				SearchCriteria pagingCriteria = new SearchCriteria(
					OrganizationManagerConstants.AttributeName.ID_FIELD.getId(),
					topLevelKeys, SearchCriteria.Operator.IN);
				pagingCriteria = new SearchCriteria(pagingCriteria, deletedSearchCriteria, SearchCriteria.Operator.AND);
				if (removeParentKeyAttributeFromRetAttrs == true) {
					retAttrs.remove(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
				}
				results = search(pagingCriteria, retAttrs, configParams);
			}
		}
		return results;
	}	
	
	private List<User> getStaticOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
		throws OrganizationManagerException,
		        AccessDeniedException{

		List<User> result = new ArrayList<User>();
		
		// get all users of the organization
	    SearchCriteria userSearchCriteria = new SearchCriteria("act_key", orgKey, SearchCriteria.Operator.EQUAL);
	    if (sc != null) {
	    	userSearchCriteria = new SearchCriteria(userSearchCriteria,
	    			sc,
	    			SearchCriteria.Operator.AND);
		}
	    try {
			result = m_userManager.search(userSearchCriteria, retAttrs, (HashMap)configParams);
			return result;
	    } catch (UserSearchException ex) {
        	throw new OrganizationManagerException(ex);
        } 	
	}

	/**
	 * Reads name and status in one lookup; with checkDeleteStatus, a Deleted status raises
	 * OrganizationAlreadyDeletedException IAM-3051028 instead of returning the name.
	 */
	private String getOrganizationName(String orgKey, boolean checkDeleteStatus)
			throws OrganizationManagerException, OrganizationAlreadyDeletedException {
		String orgName = null;
		
	    try {
	        Set<String> retAttrs = new HashSet<String>();
	        retAttrs.add("Organization Name");
	        retAttrs.add("Organization Status");

	        Entity organizationEntity = m_entityManager.findEntity("Organization", orgKey, retAttrs);
	        orgName = (String)organizationEntity.getAttribute("Organization Name");
	        
	        if (checkDeleteStatus) {
	        	String status = (String)organizationEntity.getAttribute("Organization Status");
	        	if ("Deleted".equals(status)) {
					String message = OrgMgrUtil.buildExceptionMessage("IAM-3051028", null);
			        OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(message);
			        ex.setErrorCode("IAM-3051028");
			        throw ex;
	        	}
	        }
		    
	        return orgName;	        
	    } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
    		Log.LOGGER.logp(Level.INFO, getClass().getName(), "getOrganizationName", "IAM-3051009", e);
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(
            		LRB.DEFAULT.getString("IAM-3050008", new Object[] { SearchCriteria.Operator.EQUAL }));
            orgEx.setErrorCode("IAM-3050008");
            throw orgEx;
	    } catch (InvalidDataTypeException e) {
    		Log.LOGGER.logp(Level.INFO, getClass().getName(), "getOrganizationName", "IAM-3051010", e);
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(
            		LRB.DEFAULT.getString("IAM-3051010"), e);
            orgEx.setErrorCode("IAM-3051010");
            throw orgEx;
	    } catch (InvalidDataFormatException e) {
    		Log.LOGGER.logp(Level.INFO, getClass().getName(), "getOrganizationName", "IAM-3051011", e);
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(
            		LRB.DEFAULT.getString("IAM-3051011"));
            orgEx.setErrorCode("IAM-3051011");
            throw orgEx;
	    } catch (NoSuchEntityException e) {
    		Log.LOGGER.logp(Level.INFO, getClass().getName(), "getOrganizationName", "IAM-3051012", e);
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(
            		LRB.DEFAULT.getString("IAM-3050012"));
            orgEx.setErrorCode("IAM-3050012");
            throw orgEx;
	    } catch (UnknownAttributeException e) {
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(
            		LRB.DEFAULT.getString("IAM-3050012"));
            orgEx.setErrorCode("IAM-3050012");
            throw orgEx;
	    } catch (ProviderException e) {
    		// A ProviderException whose message is exactly ORGANIZATION_NOT_FOUND becomes
    		// NoSuchOrganizationException IAM-3051008 with the key; any other becomes IAM-3050002.
    		Log.LOGGER.logp(Level.INFO, getClass().getName(), "getOrganizationName", "IAM-3050002", e);    		
    		if (e.getMessage() != null && 
    		    	e.getMessage().equals("ORGANIZATION_NOT_FOUND")) {
    	        NoSuchOrganizationException ex = new NoSuchOrganizationException(
    	        		LRB.DEFAULT.getString("IAM-3051008", new Object[] { orgKey }));
    	        ex.setErrorCode("IAM-3051008");
    	        ex.setErrorData(new Serializable[] { orgKey });
                throw ex;
    		}            
            OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3050002"));
            orgEx.setErrorCode("IAM-3050002");
            throw orgEx;
	    }
	}

	/**
	 * Wraps isOrgName into a control map for the map-based path, leaving the orphaned-entities
	 * flag at its default.
	 */
	private OrganizationManagerBulkResult changeOrganizationStatus(OrganizationManagerConstants.Operations operation, Set<String> orgIDs, boolean isOrgName)
			throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		Map<String, Object> controlParams = new HashMap<String, Object>();
		controlParams.put("isOrgName", Boolean.valueOf(isOrgName));
		
		return changeOrganizationStatus(operation, orgIDs, controlParams);
	}
	
	private OrganizationManagerBulkResult changeOrganizationStatus(OrganizationManagerConstants.Operations operation, Set<String> orgIDs, Map<String, Object> controlParams)
			throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException {
		
		// Both flags default to false; controlParams may be null here, and values must be Boolean
		// or the cast fails.
		boolean isOrgName = false;
		boolean ignoreOrphanedPublishedEntities = false;
		
		Boolean b = controlParams == null ? null : (Boolean)controlParams.get("isOrgName"); 
        if (b != null) {
        	isOrgName = b.booleanValue();
        }
        
        b = controlParams == null ? null : (Boolean)controlParams.get("ignoreOrphanedPublishedEntities"); 
        if (b != null) {
        	ignoreOrphanedPublishedEntities = b.booleanValue();
        }
        
        // Convert ids into keys + name, validate them, remove duplicates
        EntityIds entityIds = null;
        // NoSuchOrganizationException passes through unchanged; any other resolution failure
        // becomes OrganizationStatusChangeException with it as cause.
        try {
        	entityIds = Utils.getEntityIds("Organization", orgIDs, isOrgName);
        } catch (NoSuchOrganizationException ex) {
        	throw ex;
        } catch (Exception ex) {
        	throw new OrganizationStatusChangeException(ex);
        }
        
        // One bulkHasAccess call covers all valid ids: DELETE for delete, MODIFY for enable and
        // disable. A single not-allowed result denies the whole batch, and the message lists every
        // id.
        if(isAuthorizationCheckRequired()) {
			String loggedUser = ContextManager.getOIMUser();
			String loggedUserKey = (String)(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
			AuthorizationResult authzResult = m_authOpssService.bulkHasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, new ArrayList<String>(entityIds.getValidIds()), operation.equals(OrganizationManagerConstants.Operations.DELETE) ? PolicyConstants.OrganizationActions.DELETE : PolicyConstants.OrganizationActions.MODIFY);
			if(!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, operation.toString(), entityIds.getAllIds(), "Organization".toLowerCase() });
				Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(), operation.toString().toLowerCase(), message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054101");
				ade.setErrorData(new Object[] { loggedUser, operation.toString(), entityIds.getAllIds(), "Organization".toLowerCase() });
				throw ade;
			}
		}
        
		// The orchestration target lists getAllIds, while authorization was checked on
		// getValidIds.
		String[] orgKeyArray = entityIds.getAllIds().toArray(new String[entityIds.getAllIds().size()]);
		OrchestrationTarget target = new EntityOrchestration("Organization", orgKeyArray);
	    BulkOrchestration orchChange = new BulkOrchestration(operation.toString(), true, target);
	    // Only delete sends bulk parameters: one map with the current time under __TIMESTAMP__ and
	    // the orphaned-entities flag, and the same map instance fills every slot, so every
	    // organization in the batch shares one timestamp.
	    if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
	    	HashMap<String, ContextAware>[] params = new HashMap[orgKeyArray.length];
	    	HashMap<String, ContextAware> param = new HashMap<String, ContextAware>();
	    	
	    	param.put("__TIMESTAMP__", getContextAwareXXX(new Date()));
	    	String ignore = ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE";
	    	param.put("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignore));
	    	
	    	for (int i = 0; i < orgKeyArray.length; i++)
	    		params[i] = param;
	    	orchChange.setBulkParameters((HashMap<String, ContextAware>[])params);
	    }
		OrchestrationResult result = null;
		Map<String, ValidationFailedException> failedValidationResults = new HashMap<String, ValidationFailedException>();
		List<String> succeededValidationResults = new ArrayList<String>();
		// On a clean run every id counts as a validation success and only Organization_Chain is
		// flushed; the per-user membership lists are not flushed on this path.
		try {
			result = m_orchEngine.orchestrate(orchChange);
			succeededValidationResults.addAll(entityIds.getAllIds());
			
			Cache cache = Cache.getInstance();
			cache.flushCategory("Organization_Chain");
		} catch (OrganizationBulkValidationFailedException obvfe) {
			Throwable cause = obvfe.getCause();
			if (cause instanceof NoSuchOrganizationException) {
				throw (NoSuchOrganizationException)obvfe.getCause();
			}
			if (obvfe.getFailures().size() != 0) {
				failedValidationResults = obvfe.getFailures();
			}
			
			if (obvfe.getSuccesses().size() == 0) {
				OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("FAILURE");
				bulkResult.setFailedResults(failedValidationResults);
				return bulkResult;
			}

			// retry with the organizations that passed validation
			succeededValidationResults = obvfe.getSuccesses();
			try {
				result = reorchestrateOrgStatusChange(operation, succeededValidationResults, ignoreOrphanedPublishedEntities);
			} catch (ValidationFailedException vfe) {
				OrganizationStatusChangeException osce = new OrganizationStatusChangeException(vfe.getMessage(), vfe.getCause());
				osce.copyErrorInfo(vfe);
				throw osce;
			}
		} catch (ValidationFailedException e) {
			OrganizationStatusChangeException osce = new OrganizationStatusChangeException(e.getMessage(), e.getCause());
			osce.copyErrorInfo(e);
			throw osce;
		}
		
        // A FAILED process is logged at SEVERE and thrown with the kernel error text; the cause is
        // the failure reason's own cause.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), operation.toString().toLowerCase(), e.getMessage(), e.getCause());
            throw new OrganizationStatusChangeException(getKernelErrors(e), e.getCause());
        }
        // Delete reports the validation outcome only: succeeded are the validated keys and failed
        // the validation failures; no per-key action results are read. Enable and disable go
        // through getBulkResult.
        if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
            OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("SUCCESS");
            bulkResult.setFailedResults(failedValidationResults);
            bulkResult.setSucceededResults(succeededValidationResults);
            return bulkResult;
        }
        return getBulkResult(result, failedValidationResults, succeededValidationResults);
	}

	/**
	 * Builds the same bulk operation for the keys that passed validation, with a fresh timestamp
	 * for delete; a new validation failure propagates to changeOrganizationStatus.
	 */
	private OrchestrationResult reorchestrateOrgStatusChange(OrganizationManagerConstants.Operations operation, List<String> orgKeys,
			boolean ignoreOrphanedPublishedEntities) throws ValidationFailedException {
		String[] orgKeyArray = orgKeys.toArray(new String[orgKeys.size()]);
		OrchestrationTarget target = new EntityOrchestration("Organization", orgKeyArray);
		BulkOrchestration orchChange = new BulkOrchestration(operation.toString(), true, target);
		if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
	    	HashMap<String, ContextAware>[] params = new HashMap[orgKeyArray.length];
	    	HashMap<String, ContextAware> param = new HashMap<String, ContextAware>();
	    	param.put("__TIMESTAMP__", getContextAwareXXX(new Date()));
	    	param.put("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE"));
	    	for (int i = 0; i < orgKeyArray.length; i++)
	    		params[i] = param;
	    	orchChange.setBulkParameters((HashMap<String, ContextAware>[])params);
	    }
		OrchestrationResult result = null;
		result = m_orchEngine.orchestrate(orchChange);
		return result;
	}

	private void toOrganizationManagerResults(Map<String, ValidationFailedException> inResults, Map<String, OrganizationManagerResult> outResults) {
		for (Map.Entry<String, ValidationFailedException> inResult : inResults.entrySet()) {
			String key = inResult.getKey();
			ValidationFailedException value = inResult.getValue();
			outResults.put(key, new OrganizationManagerResult(key, "FAILURE", value.getErrorCode()));
		}
		
	}

	/**
	 * When the engine's action result is a List, its entries are the succeeded keys, and each
	 * validated key missing from it is added as a failure holding
	 * ValidationFailedException("FAILURE"). Example: validated [A, C], action result [A] and
	 * validation failure B give succeeded [A] and failed {B, C}. Otherwise succeeded is empty and
	 * only validation failures are reported; the status is SUCCESS either way.
	 */
	private OrganizationManagerBulkResult getBulkResult(OrchestrationResult result, Map<String, ValidationFailedException> failedValidationResults, List<String> succededValidationResults) {
		List<String> succeededActionResults = new ArrayList<String>();
		List<String> failedActionResults = new ArrayList<String>();
	    Object object = m_orchEngine.getActionResult(result.getProcessId());
	    if (object instanceof List) {
	        succeededActionResults.addAll((List)object);
	        failedActionResults = new ArrayList<String>(succededValidationResults);
	        failedActionResults.removeAll(succeededActionResults);
	    }
	    Map<String, ValidationFailedException> failedResults = new HashMap<String, ValidationFailedException>();
	    failedResults.putAll(failedValidationResults);
	    for (String entityId : failedActionResults) {
	        ValidationFailedException failedResult = new ValidationFailedException("FAILURE");
	        failedResults.put(entityId, failedResult);
	    }
	    OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("SUCCESS");
	    bulkResult.setFailedResults(failedResults);
	    bulkResult.setSucceededResults(succeededActionResults);
	    return bulkResult;
	}
	
	/**
	 * Returns true here, so every hasAccess and bulkHasAccess call in this class runs; a subclass
	 * returning false skips them all, along with the attribute narrowing in getDetails and the
	 * scope obligation in search.
	 */
	protected boolean isAuthorizationCheckRequired() {
		return true;
	}
	
	@Override
    public void setUdfInMds() {
    	// Delegates to Utils.updateEntityDefinition for the organization entity constant, logging
    	// the call at FINE.
    	Log.LOGGER.fine("setUdfInMds");
    	Utils.updateEntityDefinition(Constants.Entity.ORGANIZATION);    	
    }
    
    
    @Override
	public boolean hasStaticUserMembers(String orgKey)
    	throws OrganizationManagerException {
    	// Asks for at most rows 1 to 2 of the static members with only the user key, so the answer
    	// needs no full member list; true when any row comes back. The map is a fresh HashMap
    	// because getOrganizationMembers removes staticMembersOnly from it and casts it to
    	// HashMap.
    	Set<String> retAttrs = new HashSet<String>();
    	retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
    	
    	HashMap<String, Object> configParam = new HashMap<String, Object>();
    	configParam.put("staticMembersOnly", true);
    	configParam.put("STARTROW", 1);
    	configParam.put("ENDROW", 2);
    	
    	return getOrganizationMembers(orgKey, retAttrs, null, configParam).size()> 0;
      	
    }
    
	@Override
	public List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		
		// Unlike getUserMemberships, the key list is rebuilt on every call without caching, and
		// the oum_rule_based relation attribute is fetched for each related organization to set
		// the relation type.
		List<OrgUserRelationship> result = new ArrayList<OrgUserRelationship>();
		
		Map<String,Object> controls = new HashMap<String,Object>();
		controls.put("isNameAttribute", false);

		controls.put("includeDeletedUsers", !isAuthorizationCheckRequired() && Utils.isDBDataProvider());
		
		try {
			List<String> orgKeyList = new ArrayList<String>();
			Navigatable navigatable = (Navigatable)m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);
			Set<String> attrSetForRelation = new HashSet<String>();
			attrSetForRelation.add("oum_rule_based");
			// Navigates from the user side (Entity2); relation data comes back keyed by
			// organization key.
			RelationshipNavigateResult rnr = navigatable.navigate(userKey, Navigatable.EntityType.Entity2, attrSetForRelation, 0, 1L, -1L, null, null);
			if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = rnr.getReason();
				throw new OrganizationManagerException(e);
			}
			
			HashMap<String,HashMap<String,Object>> relations = rnr.getRelationData();
			
			Set<String> userRetAttrs = new HashSet<String>();
			userRetAttrs.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
			// The user is loaded with only USER_ORGANIZATION, and that one User object is attached
			// to every relationship returned.
			User user = m_userManager.getDetails(userKey, userRetAttrs, false);
			String homeOrgKey = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
			boolean isEmptyRelationship = false;
			// A missing home-organization relation is added and the home key included. Example: no
			// relations and home 10 search only [10]; relations {20, 30} and home 10 search [10,
			// 20, 30]. isEmptyRelationship is set only in the first case, and then no relation
			// types are read.
			if (relations == null || 
				relations.isEmpty() || 
				!relations.containsKey(homeOrgKey)) {
				isEmptyRelationship = (relations == null || relations.isEmpty());
				Set<String> orgsToAdd = new HashSet<String>();
				orgsToAdd.add(homeOrgKey);
				OrgMgrUtil.addHomeOrgRelationForUser(userKey, homeOrgKey);
				orgKeyList.add(homeOrgKey);
			}
				
			if (!isEmptyRelationship) {
				orgKeyList.addAll(relations.keySet());
			}

			// get the organizations
		    if (retAttrs == null) 
		    	retAttrs = new HashSet<String>();      			
		    SearchCriteria orgSearchCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), orgKeyList, SearchCriteria.Operator.IN);
		    if (sc != null) {
		    	orgSearchCriteria = new SearchCriteria(orgSearchCriteria, sc, SearchCriteria.Operator.AND);
			}
	
			List<Organization> orgLookup = search(orgSearchCriteria, retAttrs, configParams);
			if (orgLookup != null && !orgLookup.isEmpty()) {
				for (Organization org : orgLookup) {
					OrgUserRelationship our = new OrgUserRelationship(org.getEntityId(), user.getEntityId());
					our.setOrganization(org);
					our.setUser(user);
					
					// An organization with no relation entry, such as a home organization added
					// just now, keeps a null relation type.
					if (!isEmptyRelationship) {
						Map<String, Object> attrMap = relations.get(org.getEntityId());
						if (attrMap != null) {
							our.setRelationType((String)attrMap.get("oum_rule_based"));
						}
					}
					result.add(our);
				}
			}

			return result;
		} catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<OrgUserRelationship> getOrganizationMembersRelations(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
			throws OrganizationManagerException, 
					AccessDeniedException {
		// Full details are loaded before the authorization check; getDetails applies its own
		// attribute-level authorization, so the attached Organization carries only attributes the
		// user may see, and any failure here is wrapped.
		Organization org = null;
		try {
			orgKey = Utils.getEntityId("Organization", orgKey, false);
			org = getDetails(orgKey, null, false);
		}
		catch (Exception ex) {
			throw new OrganizationManagerException(ex);
		}
		
		List<OrgUserRelationship> result = new ArrayList<OrgUserRelationship>();

		// Authorization check
		if (isAuthorizationCheckRequired()) {
			String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			AuthorizationResult authzResult = m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

			if (!authzResult.isAllowed()) {
				String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", new Object[] { orgKey });
				Log.LOGGER.logp(Level.FINE, getClass().getName(), "getOrganizationMembers", message);
				AccessDeniedException ade = new AccessDeniedException(message);
				ade.setErrorCode("IAM-3054125");
				ade.setErrorData(new Object[] { orgKey });
				throw ade;
			}
		}
		
		try {
			long ALL_ROWS = -1;
			
			Navigatable navigatable = (Navigatable)m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);
			Set<String> attrSetForRelation = new HashSet<String>();
			attrSetForRelation.add("oum_rule_based");
			// Navigates from the organization side (Entity1) for every related user with ALL_ROWS,
			// fetching oum_rule_based per relation.
			RelationshipNavigateResult rnr = navigatable.navigate(orgKey, Navigatable.EntityType.Entity1, attrSetForRelation, 0, 1L, ALL_ROWS, null, null);
			if (rnr.getStatus() == ProviderResult.Status.FAILURE)
			{
				Throwable e = rnr.getReason();
				throw new OrganizationManagerException(e);
			}
			
			// No relation data returns the empty list without a user search.
			if (rnr.getRelationData().isEmpty())
				return result;	
			
			HashMap<String,HashMap<String,Object>> relationData = rnr.getRelationData();
			
			boolean isEmptyRelationship = false;
			if (relationData == null || relationData.isEmpty())
				isEmptyRelationship = true;
			
			List<String> usrKeys = new ArrayList<String>();
			if (!isEmptyRelationship) {
				usrKeys.addAll(relationData.keySet());
			}
			
			if (retAttrs == null) 
		    	retAttrs = new HashSet<String>();     
			
		    // Users are fetched by USER_KEY IN the related keys, ANDed with sc; configParams must
		    // be a HashMap or null for the cast.
		    SearchCriteria usrSearchCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), usrKeys, SearchCriteria.Operator.IN);
		    
		    if (sc != null) {
		    	usrSearchCriteria = new SearchCriteria(usrSearchCriteria,
		    			sc,
		    			SearchCriteria.Operator.AND);
			}
		    
			List<User> userResult = m_userManager.search(usrSearchCriteria, retAttrs, (HashMap)configParams);
			
			if (userResult != null && !userResult.isEmpty()) {
				// Each returned user becomes a relationship with the shared Organization, and its
				// relation type is read from the relation entry under that user's key.
				for (User usr : userResult) {
					OrgUserRelationship our = new OrgUserRelationship(org.getEntityId(), usr.getEntityId());
					our.setOrganization(org);
					our.setUser(usr);
					
					if (!isEmptyRelationship) {
						Map<String, Object> attrMap = relationData.get(usr.getEntityId());
						if (attrMap != null) {
							our.setRelationType((String)attrMap.get("oum_rule_based"));
						}
					}
					
					result.add(our);
				}
			}
			
			return result;
		} catch (Exception ex) {
        	throw new OrganizationManagerException(ex);
        } 
	}
     
}
