/*
 * Static helpers for an organization manager: they clean up an organization's publications,
 * admin-role memberships and user memberships, resolve organizations by name, key or attribute,
 * and run bulk revoke, enable and disable of resources. Lookups go through the organization
 * manager and entity manager, which a static initializer fetches once at class load and which
 * every method then shares. Result sets from the lower-level operation services are turned into
 * lists of maps, one map per row, keyed by column or by a mapped attribute name.
 * Organization-to-user and organization-to-role links are written as parallel lists of keys: each
 * org key at index i is paired with the entity key at the same index, and removals are applied
 * before additions. Lower-level failures are logged and rethrown as organization-manager
 * exceptions with an error code and error data.
 */
package oracle.iam.identity.orgmgmt.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcBulkException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcOrganizationOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchResourceException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationStatusChangeException;
import oracle.iam.identity.exception.ResourceStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.util.EntityResolverUtil;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

import org.opends.sdk.DN;
import org.opends.sdk.LocalizedIllegalArgumentException;

/**
 * Holds no instance state; the static fields are set once when the class is first loaded and are
 * then read by every method.
 */
public class OrgMgrUtil {
	
	/**
	 * Entity manager from the platform, used by the relation-writing methods to add and delete
	 * organization links.
	 */
	private static EntityManager entityMgr=null;
	/**
	 * Internal organization manager, used for searches, membership previews, member lists and
	 * parent-chain lookups.
	 */
	private static OrganizationManagerInternal orgManager=null;
	/**
	 * Maps group result-set column names to attribute names for getAdministrativeGroups; a column
	 * mapped to an empty string, or missing from the map, is left out of each group map.
	 */
	private static HashMap<String, String> m_groupMap=new HashMap<String, String>();
	static{
		//#########	GROUP ATTRIBUTES	#########
		m_groupMap.put("Groups.Key","groupkey");
		m_groupMap.put("Organizations-Groups.Update Date","groupupdateaccess");
		m_groupMap.put("Organizations-Groups.Write Access","groupwriteaccess");
		m_groupMap.put("Organizations-Groups.Delete Permission","groupdeleteaccess");
		// The organization key and row version map to empty strings, so they never appear in the
		// group maps.
		m_groupMap.put("Organizations.Key","");
		m_groupMap.put("Groups.Group Name","groupname");
		m_groupMap.put("Organizations-Groups.Row Version","");
		
		// These lookups run in the static initializer, so the platform services must be available
		// when the class is first touched; if a lookup throws, class initialization fails with
		// ExceptionInInitializerError.
		entityMgr = Platform.getService(EntityManager.class);
		orgManager = Platform.getService(OrganizationManagerInternal.class);
	}

    /**
     * Loads the localized text for the error code, passing errData as format arguments only when
     * it is non-null, and then hands the message, code and data to UserManagerUtils for the final
     * wording.
     */
    public static String buildExceptionMessage(String errCode, Object[] errData) {
        String message;
        if (errData != null) {
            message = LRB.DEFAULT.getString(errCode, errData);
        } else {
            message = LRB.DEFAULT.getString(errCode);
        }
        message = UserManagerUtils.getErrorMessage(message, errCode, errData);
        return message;
    }


    /*
    Finds all entity publications scoped to the organization that do not
    have a publication with another organization.
    */
    public static List<EntityPublication> getOrphanablePublishedEntities(String orgId) {
        // Collects role, application-instance and entitlement publications scoped to orgId, then
        // keeps only those whose entity has exactly one publication in total. Example: a role
        // published only to this organization is kept, while a role that is also published to a
        // second organization returns two publications from the lookup and is dropped.
        List<EntityPublication> result = new ArrayList<EntityPublication>();
        EntityPublicationServiceInternal eps =
                Platform.getService(EntityPublicationServiceInternal.class);

        List<EntityPublication> pubs =
                eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, orgId, false, null);
        List<EntityPublication> appPubs =
                eps.listEntityPublicationInScope(PolicyConstants.Resources.APPLICATION_INSTANCE, null, orgId, false, null);
        List<EntityPublication> entPubs =
        		eps.listEntityPublicationInScope(PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, null, orgId, false, null);

        // The three lists are merged into the role list, so the loop below checks all three entity
        // types in one pass.
        pubs.addAll(appPubs);
        pubs.addAll(entPubs);

        for (EntityPublication pub : pubs) {
            //for each one, find all the publications that are associated;
            //entities also published to another org are skipped
            List<EntityPublication> epList =
                    eps.listEntityPublications(pub.getEntityTypeAsEnum(), pub.getEntityId(), null);
            // A size of one means the only publication is the one being checked, so the entity
            // would lose all its publications if this organization went away.
            if (epList.size() > 1) {
                continue;
            }
            result.add(pub);
        }

        return result;
    }

    /**
     * Builds the same three-type list of publications scoped to orgId and removes them all in one
     * call, returning the publication service's result.
     */
    public static boolean removeEntityPublicationsForOrg(String orgId) {
        EntityPublicationServiceInternal eps =
                Platform.getService(EntityPublicationServiceInternal.class);

        List<EntityPublication> pubs =
                eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, orgId, false, null);
        List<EntityPublication> appPubs =
                eps.listEntityPublicationInScope(PolicyConstants.Resources.APPLICATION_INSTANCE, null, orgId, false, null);
        List<EntityPublication> entPubs =
        		eps.listEntityPublicationInScope(PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, null, orgId, false, null);

        pubs.addAll(appPubs);
        pubs.addAll(entPubs);

        boolean result = eps.removeEntityPublications(pubs);
        return result;
    }

    /**
     * Lists every admin-role membership scoped to orgId and removes the memberships one by one; an
     * exception from one removal stops the loop and leaves the later memberships in place.
     */
    public static void removeAdminRoleMembershipsForOrg(String orgId) {
        AdminRoleServiceInternal adminRoleService =
                Platform.getService(AdminRoleServiceInternal.class);
        List<AdminRoleMembership> memberships = adminRoleService.listMembershipsInScope(orgId, null, false, null);
        for (AdminRoleMembership membership : memberships) {
            adminRoleService.removeAdminRoleMembership(membership);
        }
    }

    /**
     * Builds a readable summary of the given publications by resolving each entity's display name
     * and grouping the names by type. Example: roles R1 and R2 plus application instance A give "
     * Roles: R1, R2 Application Instances: A". An empty list gives an empty string.
     */
    public static String formatEntityPublicationList(List<EntityPublication> epList) throws Exception {
        StringBuilder roleSB = new StringBuilder();
        StringBuilder appSB = new StringBuilder();
        StringBuilder resSB = new StringBuilder();

        RoleManagerInternal roleManager =
                (RoleManagerInternal)Platform.getService(RoleManagerInternal.class);

        // Entities that cannot be resolved (null role or null external entity) are skipped
        // silently, and types other than the three cases add nothing.
        for (EntityPublication ep : epList) {
            String entityId = ep.getEntityId();
            String name = null;
            PolicyConstants.Resources resourceType = ep.getEntityTypeAsEnum();
            IExternalEntityResolver resolver;
            IExternalEntity entity;
            switch (resourceType)
            {

                case ROLE:
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
                    // Only the display name is requested, which keeps the role lookup down to one
                    // attribute.
                    Role role = roleManager.getDetails(entityId, retAttrs);
                    if (role != null) {
                        name = role.getDisplayName();
                        name = cleanUpRoleDisplayName(name);
                        // The first name in a section is preceded by its label and each later name
                        // by a comma, so each section carries its label exactly once.
                        if (roleSB.length() > 0) {
                            roleSB.append(", ");
                        } else {
                            roleSB.append(" Roles: ");
                        }
                        roleSB.append(name);
                    }

                    break;

                case APPLICATION_INSTANCE:
                    resolver = EntityResolverUtil.getAppInstanceResolver();
                    entity = resolver.getExternalEntity(entityId);
                    if (entity != null) {
                        name = entity.resolve(IExternalEntity.Attribute.APP_INSTANCE_NAME);
                        if (appSB.length() > 0) {
                            appSB.append(", ");
                        } else {
                            appSB.append(" Application Instances: ");
                        }
                        appSB.append(name);
                    }

                    break;

                case IT_RESOURCE_ENTITLEMENT:
                	resolver = EntityResolverUtil.getEntitlementResolver();
                    entity = resolver.getExternalEntity(entityId);
                    if (entity != null) {
                        name = entity.resolve(IExternalEntity.Attribute.ENTITLEMENT_NAME);
                        if (resSB.length() > 0) {
                            resSB.append(", ");
                        } else {
                            resSB.append(" Entitlements: ");
                        }
                        resSB.append(name);
                    }

                    break;
            }

        }

        // Sections are joined in the order roles, entitlements, application instances, whatever
        // order the publications arrived in.
        roleSB.append(resSB.toString()).append(appSB.toString());

        return roleSB.toString();
    }

    /*
    The role display name may be wrapped in a "{base=...}" part.
    */
    public static String cleanUpRoleDisplayName(String name) {
        //strip the leading "{base=" and the trailing character
        
        String confusingPart = "{base=";
        // Only names starting with the prefix are changed; null and other names are returned as
        // given.
        if ((name != null) && (name.startsWith(confusingPart))) {
            StringBuilder sb = new StringBuilder();
            char[] chArray = name.toCharArray();
            int confusingPartLength = confusingPart.length();
            // Copies from just past the prefix and drops one trailing character. Example:
            // "{base=Admins}" has 13 characters, so 13 - (6 + 1) = 6 characters are copied from
            // index 6, giving "Admins".
            sb.append(chArray, confusingPartLength, (name.length() - (confusingPartLength + 1)));
            return sb.toString();
        }

        return name;
    }
    
	/**
	 * Query Database for orgkeys by orgnames
	 * @param orgIDs organization names
	 * @return set of organization keys
	 * @throws AccessDeniedException
	 * @throws NoSuchOrganizationException
	 * @throws OrganizationStatusChangeException
	 */
	public static Set<String> bulkOrgKeysByOrgName(Set<String> orgIDs) throws AccessDeniedException,
    NoSuchOrganizationException, OrganizationStatusChangeException {

		 // The name set is copied into a list so names can be read by index; the same list is
		 // later cleared and reused to hold the keys found. The set must hold at least one name,
		 // since get(0) on an empty list throws IndexOutOfBoundsException.
		 List<String> orgKeys = new ArrayList<String>(orgIDs);
	        HashMap<String, Object> configParams = new HashMap<String, Object>();
	        // Rows 1 to -1 ask for every matching row, sorted by organization key ascending; only
	        // the key and the name come back.
	        configParams.put("STARTROW", 1);
	        configParams.put("ENDROW", -1);
	        configParams.put("SORTEDBY", "act_key");
	        configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING);
	        Set<String> retAttrs = new HashSet<String>();
	        retAttrs.add("act_key");
	        retAttrs.add("Organization Name");
	        
	        List<Organization> orgs = null;
	    
	        // Builds an OR chain of exact-name tests, nested to the left. Example: names a, b, c
	        // give ((name = a OR name = b) OR name = c).
	        SearchCriteria criteria = new SearchCriteria("Organization Name", orgKeys.get(0), 
	        		SearchCriteria.Operator.EQUAL);
	        
	        for (int i = 1; i < orgKeys.size(); i++) {
	        	
	        	SearchCriteria nextCriteria = new SearchCriteria("Organization Name", orgKeys.get(i), 
	        			SearchCriteria.Operator.EQUAL);
	        	criteria = new SearchCriteria(criteria, nextCriteria, SearchCriteria.Operator.OR);
	        	
	        }
	    
	        
	        try{
	            orgs = orgManager.search(criteria, retAttrs, configParams);
	            // The list now switches from holding names to holding the keys found.
	            orgKeys.clear();
	            // The exception is thrown only when no name matched; if some names match and
	            // others do not, only the keys found are returned and the missing names are not
	            // reported.
	            if (orgs.isEmpty()) {
	                NoSuchOrganizationException nsoe =
	                        new NoSuchOrganizationException(LRB.DEFAULT.getString("IAM-3051008", new Object[]{orgIDs.toString()}));
	                nsoe.setErrorCode("IAM-3051008");
	                nsoe.setErrorData(new Serializable[]{orgIDs.toString()});
	                throw nsoe;
	            }
	        	  for (int orgNameKey = 0; orgNameKey < orgs.size(); orgNameKey++) { 
	        		  orgKeys.add(orgs.get(orgNameKey).getAttribute("act_key").toString());
	        	  }

	        		  
	        }catch (NoSuchOrganizationException e){
                 throw e;
	        }catch (OrganizationManagerException e){
	   	         Log.LOGGER.log(Level.SEVERE, "IAM-3051005", e);
	             // The new exception takes the message and the cause of the caught exception, not
	             // the caught exception itself.
	             throw new OrganizationStatusChangeException(e.getMessage(), e.getCause());
	   	         
	   		}
	   		
	   		// Returning a set collapses any duplicate keys.
	   		Set<String> newOrgIDs = new HashSet<String>(orgKeys);
	   		
	           return newOrgIDs;
	
	}

	
	 /**
     * Evaluates and returns the dynamic users from the user container.
     * @param userMembershipRule 
     * @param includeStaticMembers 
     * @throws oracle.iam.platform.entitymgr.UnsupportedOperationException
     * @throws OrganizationManagerException
     * @throws AccessDeniedException
     */
    public static List<User> evaluateUserMembership(SearchRule userMembershipRule, Set<String> retAttrs,
    		Map<String, Object> configParam, String orgKey, boolean includeStaticMembers)
    throws OrganizationManagerException, AccessDeniedException, oracle.iam.platform.entitymgr.UnsupportedOperationException {

     	// With a rule given, includeStaticMembers ORs in a test on the organization's own key so
     	// direct members are previewed too; when no rule is given, the flag has no effect.
     	if (userMembershipRule == null) {
    	// without a rule, the organization's own members are used
        	userMembershipRule = new SearchRule("act_key", orgKey, SearchCriteria.Operator.EQUAL, 
        			null, SearchRule.SearchDepth.SUBTREE_SCOPE);
        } else{
        	 if(includeStaticMembers) {
        		 userMembershipRule = SearchRuleUtils.addSearchCriteria(userMembershipRule, 
        				 new SearchCriteria("act_key", orgKey, SearchCriteria.Operator.EQUAL), 
        						 SearchCriteria.Operator.OR);
        	 } 
        }
    	 
    	// The rule is only evaluated as a preview here; the organization manager returns the
    	// matching users with the requested attributes and paging parameters.
    	return orgManager.previewDynamicUserMembership(orgKey,userMembershipRule, retAttrs, configParam);
    
   
    }

    /**
     * Gets the scoped user membership rule for the organization.
     * @param userMembershipRule
     * @return the scoped user membership rule for the organization.
     */
    public static SearchRule getScopedUserMembershipRule(String orgKey, SearchRule userMembershipRule) throws
            OrganizationManagerException, AccessDeniedException {

        // The rule passed in is returned, and may be widened in place by combining it with
        // ancestor rules; the rule must not be null, because its search base is read below.
        SearchRule result = userMembershipRule;

        final Set<String> retAttrs = new HashSet<String>(1);
        retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId());
        retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
        // Loads the organization's membership rule and parent key so the loop can walk up the
        // parent chain.
        Organization org = (Organization)orgManager.getDetails(orgKey, retAttrs, false);

        // Ancestor rules are merged only when this rule names a search base; otherwise it is
        // returned as given.
        final String searchBaseDN = userMembershipRule.getSearchBase();
        if (searchBaseDN != null) {
            result.setSearchBase(searchBaseDN);
            Long parentKey = (Long)org.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
            // Climbs one parent per pass and stops at the root, at a parent with no rule, at a
            // parent whose search base differs from this one, or at an unparsable base.
            while (parentKey != null) {
                Organization parentOrg = (Organization)orgManager.getDetails(parentKey.toString(), retAttrs, false);
                String parentSearchRuleString = (String)parentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId());
                SearchRule parentSearchRule = SearchRuleUtils.getSearchRule(parentSearchRuleString, "User");
                if (parentSearchRule == null) {
                    break;
                }
                try {
                    // Both bases are parsed as DNs, and the DN objects are compared rather than
                    // the raw strings.
                    DN parentDn = DN.valueOf(parentSearchRule.getSearchBase());
                    DN childDn = DN.valueOf(searchBaseDN);
                    // On a match, the parent's full user membership rule is combined into the
                    // result and the walk moves on to the grandparent. Example: child, parent and
                    // grandparent share one base, so both ancestor rules are merged before the
                    // walk ends at the root.
                    if (childDn.equals(parentDn)) {
                        SearchRule parentRule = orgManager.getUserMembershipRule(parentKey.toString());
                        result = SearchRuleUtils.combineSearchRules(result, parentRule);
                        parentKey = (Long)parentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
                    } else {
                        break;
                    }
                } catch (LocalizedIllegalArgumentException ex) {
                    // DN.valueOf throws this on a base it cannot parse; the walk then stops with
                    // whatever has been combined so far.
                    break;
                }

            }
        }

        return result;
    }
    /**
     * Revoke the specified resources for these organizations
     * @param orgKeys
     * @param resourceKeyForOrgKey
     * @throws NoSuchResourceException
     */
    public static void revokeResource(long orgKeys[], 
    		long resourceKeyForOrgKey[]) throws NoSuchResourceException, NoSuchOrganizationException, 
    				ResourceStatusChangeException, AccessDeniedException{
    	// Every organization key is checked for existence before anything changes, so an unknown
    	// or inaccessible organization aborts the whole batch before revokeAppsForOrganizations
    	// runs.
    	Log.LOGGER.entering(OrgMgrUtil.class.getName(), "revokeResource", new Object[]{orgKeys});
    	try{
        	tcObjectOperationsIntf moUserUtility = Platform.getService(tcObjectOperationsIntf.class);
            OrganizationManager orgMgr  = Platform.getService(OrganizationManager.class);

        	Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            // NoSuchOrganizationException and AccessDeniedException pass through unchanged; any
            // other organization-manager failure becomes a ResourceStatusChangeException.
            for(int i =0; i < orgKeys.length; i++){
            try{
                orgMgr.getDetails(String.valueOf(orgKeys[i]), retAttrs, false);
            }catch (NoSuchOrganizationException e) {
                throw e;
            }catch (OrganizationManagerException e) {
                throw new ResourceStatusChangeException(e.getMessage(), e);
            }catch (AccessDeniedException e) {
               throw e;
            }
    	}
    	    	
    	// Both arrays go to the bulk call in one step, resource keys first and organization keys
    	// second.
    	moUserUtility.revokeAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
    	}catch(tcObjectNotFoundException e){
    		Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
    		throw new NoSuchResourceException(e.getMessage(), e.getCause());
    	}catch (tcOrganizationNotFoundException e) {
    	     Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
    	     // An organization the bulk call cannot find is reported with error code IAM-3051008,
    	     // and the error data lists all the given keys, because the failing key is not known
    	     // here.
    	     NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
    	     nsoe.setErrorCode("IAM-3051008");
    	     nsoe.setErrorData(new Serializable[]{Arrays.toString(orgKeys)});
    	     throw nsoe;
    	}catch(tcAPIException e){
    		Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
    		throw new ResourceStatusChangeException (e.getMessage(), e.getCause());
    	}catch(tcBulkException e){
    		Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
    		throw new ResourceStatusChangeException (e.getMessage(), e.getCause());
    	}
    	}
    /**
     * Enable the specified resources for these organizations
     * @param orgKeys
     * @param resourceKeyForOrgKey
     * @throws NoSuchResourceException
     */
    public static void enableResource(long orgKeys[], long resourceKeyForOrgKey[]) throws NoSuchResourceException, 
    		NoSuchOrganizationException, ResourceStatusChangeException, AccessDeniedException{
    	// Same validate-then-bulk-call flow as revokeResource, but a missing organization found
    	// during validation is tagged with IAM-3051008 and its own key before it is rethrown.
    	Log.LOGGER.entering(OrgMgrUtil.class.getName(), "enableResource", new Object[]{orgKeys});
    	try{
        	tcObjectOperationsIntf moOrgUtility = Platform.getService(tcObjectOperationsIntf.class);
        	OrganizationManager orgMgr  = Platform.getService(OrganizationManager.class);

        	Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            // Validation stops at the first organization that fails, so the bulk enable runs only
            // when every key resolves.
            for(int i =0; i < orgKeys.length; i++){
            try{
                orgMgr.getDetails(String.valueOf(orgKeys[i]), retAttrs, false);
            }catch (NoSuchOrganizationException e) {
            	e.setErrorCode("IAM-3051008");
            	e.setErrorData(new Serializable[]{ String.valueOf(orgKeys[i]) });
                throw e;
            }catch (OrganizationManagerException e) {
            	 // Keeps the original error code and error info on the new exception, so callers
            	 // see the same code the organization manager raised.
            	 ResourceStatusChangeException rsce = new ResourceStatusChangeException (e.getMessage(), e);
            	 rsce.setErrorCode(e.getErrorCode());
            	 rsce.copyErrorInfo(e);
                throw rsce;
            }catch (AccessDeniedException e) {
               throw e;
            }
    	}
    	    	
        // Only reached after every organization passed the lookup above.
        moOrgUtility.enableAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
    	}catch(tcObjectNotFoundException e){
    		Log.LOGGER.log(Level.SEVERE, "enableResource", e);
    		throw new NoSuchResourceException(e.getMessage(), e.getCause());
    	}catch (tcOrganizationNotFoundException e) {
    	     Log.LOGGER.log(Level.SEVERE, "enableResource", e);
    	     NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
    	     nsoe.setErrorCode("IAM-3051008");
    	     nsoe.setErrorData(new Serializable[]{Arrays.toString(orgKeys)});
    	     throw nsoe;
    	}catch(tcAPIException e){
    		Log.LOGGER.log(Level.SEVERE, "enableResource", e);
    		throw new ResourceStatusChangeException (e.getMessage(), e.getCause());
    	}catch(tcBulkException e){
    		Log.LOGGER.log(Level.SEVERE, "enableResource", e);
    		// Joins the bulk message and the per-item messages into one text. Example: message
    		// "Failed" with items "x" and "y" gives "Failed: xy", since the items are appended
    		// with no separator. The bulk exception itself is kept as the cause.
    		StringBuilder buf = new StringBuilder();
    		if(e.isMessage!=null){
    			buf.append(e.isMessage).append(": ");
    		}
    		String errorMessages[] = e.isErrorMessages;
    		if (errorMessages!=null) {
    			for (String msg : errorMessages) {
    				buf.append(msg);
    			}
    		}
    		throw new ResourceStatusChangeException (buf.toString(), e);
    	}    	
    }
    
    /**
     * Disable the specified resources for these organizations
     * @param orgKeys
     * @param resourceKeyForOrgKey
     * @throws NoSuchResourceException
     */
    public static void disableResource(long orgKeys[], long resourceKeyForOrgKey[]) throws NoSuchResourceException,
    		NoSuchOrganizationException, ResourceStatusChangeException, AccessDeniedException{
    	// Mirrors enableResource, except that a missing organization found during validation is
    	// rethrown without a new error code.
    	Log.LOGGER.entering(OrgMgrUtil.class.getName(), "disableResource", new Object[]{orgKeys});
    	try{
    		tcObjectOperationsIntf moOrgUtility = Platform.getService(tcObjectOperationsIntf.class);
    		OrganizationManager orgMgr  = Platform.getService(OrganizationManager.class);

            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            // Each organization is looked up first, so a bad key stops the batch before any
            // resource is disabled.
            for(int i =0; i < orgKeys.length; i++){
                try{
                	orgMgr.getDetails(String.valueOf(orgKeys[i]), retAttrs, false);
                }catch (NoSuchOrganizationException e) {
                    throw e;
                }catch (OrganizationManagerException e) {
                	ResourceStatusChangeException rsce = new ResourceStatusChangeException (e.getMessage(), e);
                	rsce.setErrorCode(e.getErrorCode());
                	rsce.copyErrorInfo(e);
                    throw rsce;
                }catch (AccessDeniedException e) {
                   throw e;
                }
        	}
    	    	
    		// Only reached after every organization passed the lookup above.
    		moOrgUtility.disableAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
    	}catch(tcObjectNotFoundException e){
    		Log.LOGGER.log(Level.SEVERE, "disableResource", e);
    		throw new NoSuchResourceException(e.getMessage(), e.getCause());
    	}catch (tcOrganizationNotFoundException e) {
    	     Log.LOGGER.log(Level.SEVERE, "disableResource", e);
    	     NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
    	     nsoe.setErrorCode("IAM-3051008");
    	     nsoe.setErrorData(new Serializable[]{Arrays.toString(orgKeys)});
    	     throw nsoe;
    	}catch(tcAPIException e){
    		Log.LOGGER.log(Level.SEVERE, "disableResource", e);
    		throw new ResourceStatusChangeException (e.getMessage(), e.getCause());
    	}catch(tcBulkException e){
    		Log.LOGGER.log(Level.SEVERE, "disableResource", e);
    		// Builds the same "message: items" text as in enableResource, with the items joined
    		// directly and the bulk exception kept as the cause.
    		StringBuilder buf = new StringBuilder();
    		if(e.isMessage!=null){
    			buf.append(e.isMessage).append(": ");
    		}
    		String errorMessages[] = e.isErrorMessages;
    		if (errorMessages!=null) {
    			for (String msg : errorMessages) {
    				buf.append(msg);
    			}
    		}
    		throw new ResourceStatusChangeException (buf.toString(), e);
    	}    	
    }
	/**
	 * Returns one map per resource row of the organization, keyed by column name. The key is
	 * parsed with Long.parseLong inside the try block, so a non-numeric key is wrapped like any
	 * other failure in an OrganizationManagerException with code IAM-3051300.
	 */
	public static List<HashMap<String, Object>> getResources(String orgsKey) throws OrganizationManagerException{
		
		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", new Object[]{orgsKey});
		}
		
		ContextManager.getOIMUser();

		HashMap<String, Object> resource = null;
		List<HashMap<String, Object>> resources=null;
		resources=new ArrayList();

		try{
			tcOrganizationOperationsIntf moOrganizationUtility = Platform.getService(tcOrganizationOperationsIntf.class);
			long orgkey = Long.parseLong(orgsKey);

			tcResultSet resourceResultset = moOrganizationUtility.getObjects(orgkey);

			
			int rowCount = resourceResultset.getRowCount();
			String[] columnNames = resourceResultset.getColumnNames();
			String key;

			// Each row is selected with goToRow before it is read; the column names are fetched
			// once and reused for every row.
			for (int i = 0; i < rowCount; i++)
			{
				resourceResultset.goToRow(i);
				resource = new HashMap();
				for (int index=0; index<columnNames.length; index++) {
					key = columnNames[index];
					// Null or empty column names are skipped so they never become map keys.
					if ((key != null) && (!key.equalsIgnoreCase(""))) {
						// The process-instance create column is stored as a timestamp; every other
						// column is stored as a string.
						if (key.equalsIgnoreCase("Process Instance.Create")) {
							resource.put(key, resourceResultset.getTimestamp(columnNames[index]));
						} else {
							resource.put(key, resourceResultset.getStringValue(columnNames[index]));
						}
					}
				}
				resources.add(resource);
			}

		}catch(Exception e){
			if(Log.LOGGER.isLoggable(Level.FINE)){ 
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", 
				"Error while fetching resources for the organization", e);
			}
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", "IAM-3051300", e.getMessage());
			// The message comes from IAM-3051301, while the error code set on the exception is
			// IAM-3051300; the organization key is carried as the only parameter.
			OrganizationManagerException orgEx = new OrganizationManagerException(LRB.DEFAULT.getString("IAM-3051301", new Object[]{orgsKey}), e);
			orgEx.setErrorCode("IAM-3051300");
	        orgEx.setParameters(new String[]{orgsKey});
	        throw orgEx;
		}

		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.exiting("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", new Object[]{resources});
		}
		return resources;
		
		
			
			}
	/****
	 * This API returns Map of true|false for each of the action(certify, dispatch etc).
	 * It tells which of the action is permitted on the resource instance.
	 * 
	 * @param orgKey, resourceInstanceKey, actionsArray
	 * @return Map of true|false for each action.
	 */
	public static Map<String, Object> getPermissionsforSelectedResource(String orgKey, String resourceInstanceKey, String[] actionsArray) throws OrganizationManagerException{
		
		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource", new Object[]{orgKey});
		}
		

		// Every action in actionsArray ends up in the result as true or false; a null array throws
		// inside the try block and is wrapped like any other failure.
		Map<String, Object> permissionsForActionsMap = new HashMap<String, Object>();
		List<HashMap<String, Object>> resources = new ArrayList();
		
		try{
			tcProvisioningOperationsIntf moOrganizationUtility = Platform.getService(tcProvisioningOperationsIntf.class);
			
			tcResultSet resourceResultset = null;
			// The provisioning lookup takes an array of organization keys, so the single key is
			// wrapped in a one-element array.
			String[] orgKeyArray = new String[1];
			orgKeyArray[0] = String.valueOf(orgKey);
			for (String actionType : actionsArray)  {
				 // Runs one lookup per action with the "O" flag and an empty filter map, then
				 // turns the rows into maps for matching.
				 resourceResultset = moOrganizationUtility.findObjects(actionType, orgKeyArray, "O", new HashMap());
				 resources = getResourcesFromResultSet(resourceResultset);
				 for(HashMap<String, Object> orgResource : resources){
					 // The action counts as permitted when any returned row's instance key equals
					 // resourceInstanceKey, compared without regard to case.
					 if(orgResource.containsKey("OBJECT INSTANCE.KEY") && orgResource.get("OBJECT INSTANCE.KEY").toString().equalsIgnoreCase(resourceInstanceKey)){
						 permissionsForActionsMap.put(actionType, true);
					 }
					 //The key may also come in mixed case.
					 if(orgResource.containsKey("Object Instance.Key") && orgResource.get("Object Instance.Key").toString().equalsIgnoreCase(resourceInstanceKey)){
						 permissionsForActionsMap.put(actionType, true);
					 }
				 }
				// Actions with no matching row are recorded as false. If an action appears twice
				// in the array, a match found on either lookup sets it to true.
				if(!permissionsForActionsMap.containsKey(actionType)){
					permissionsForActionsMap.put(actionType, false); 
				}
			}
			

		}catch(Exception e){
			if(Log.LOGGER.isLoggable(Level.FINE)){ 
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource", 
				"Error while getting permissions for the resource for the organization", e);
			}
			// Failures are logged and wrapped with the same codes as getResources: message
			// IAM-3051301, error code IAM-3051300.
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource", "IAM-3051300", e.getMessage());
			OrganizationManagerException orgEx = new OrganizationManagerException(LRB.DEFAULT.getString("IAM-3051301", new Object[]{orgKey}), e);
			orgEx.setErrorCode("IAM-3051300");
	        orgEx.setParameters(new String[]{orgKey});
	        throw orgEx;
		}
		return permissionsForActionsMap;
		
		}

	/**
	 * Turns every row of a result set into a map keyed by column name, storing the
	 * process-instance create column as a timestamp and all others as strings; empty column names
	 * are skipped. Errors are left to the caller.
	 */
	private static List<HashMap<String, Object>> getResourcesFromResultSet(tcResultSet resourceResultset) 
	                                                        throws tcAPIException, tcColumnNotFoundException {
		List<HashMap<String, Object>> resources = new ArrayList();
		HashMap<String, Object> resource;
		int rowCount = resourceResultset.getRowCount();
		String[] columnNames = resourceResultset.getColumnNames();
		String key;

		for (int i = 0; i < rowCount; i++)
		{
			resourceResultset.goToRow(i);
			resource = new HashMap();
			for (int index=0; index<columnNames.length; index++) {
				key = columnNames[index];
				if ((key != null) && (!key.equals(""))) {
					if (key.equalsIgnoreCase("Process Instance.Create")) {
						resource.put(key, resourceResultset.getTimestamp(columnNames[index]));
					} else {
						resource.put(key, resourceResultset.getStringValue(columnNames[index]));
					}
				}
			}
			resources.add(resource);
		}
		return resources;
	}
	/**
	 * Returns one map per administrative group of the organization, with columns renamed through
	 * the group map.
	 */
	public static List<HashMap<String, Object>> getAdministrativeGroups(String orgsKey) throws OrganizationManagerException{
		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getAdministrativeGroups", new Object[]{orgsKey});
		}

		ContextManager.getOIMUser();
		
		List<HashMap<String, Object>> groups=null;
		
		groups=new ArrayList();
		// The key is parsed outside the try block, so a non-numeric key throws
		// NumberFormatException directly instead of an OrganizationManagerException.
		long orgkey = Long.parseLong(orgsKey);
		try{
		tcOrganizationOperationsIntf moOrganizationUtility = Platform.getService(tcOrganizationOperationsIntf.class);

		tcResultSet groupsResultset = moOrganizationUtility.getAdministrators(orgkey);
		
		int groupRowCount = groupsResultset.getRowCount();
		String[] groupColumnNames = groupsResultset.getColumnNames();

		for(int i =0; i < groupRowCount; i++){
			groupsResultset.goToRow(i);
			HashMap<String, Object> group = new HashMap<String, Object>();
			for(int k=0; k < groupColumnNames.length; k++){
				String columnName = groupColumnNames[k];
				// Columns not in the group map give null and are dropped, the same as those mapped
				// to an empty string.
				String attrName = (String)m_groupMap.get(columnName);
				if(attrName != null && !attrName.equals(""))
					group.put(attrName, groupsResultset.getStringValue(columnName));
			}
			groups.add(group);
		}
	}catch(Exception e){
		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.OrgMgrUtil", "getAdministrativeGroups", 
			"Error while fetching administrative group details of an organization", e);
		}
		Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.OrgMgrUtil", "getAdministrativeGroups", "IAM-3051302", e.getMessage());
		OrganizationManagerException orgEx = new OrganizationManagerException(LRB.DEFAULT.getString("IAM-3051303", new Object[]{orgsKey}), e);
		orgEx.setErrorCode("IAM-3051302");
		orgEx.setParameters(new String[]{orgsKey});
        throw orgEx;
	}
		
		if(Log.LOGGER.isLoggable(Level.FINE)){ 
			Log.LOGGER.exiting("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getAdministrativeGroups", new Object[]{groups});
		}
		return groups;
		
		}

	/**
     * Find the organization entity with a given ID.
     *
     * @param id - The id to search for
     * @param attrs - The set of attribute names to be retrieved
     * @return The entity that matches search criteria
     */
	public static Entity findEntity(String id, Set<String> attrs) throws NoSuchOrganizationException, OrganizationManagerException {
        String entityType = "Organization";
        Entity entity = null;
        try
        {
        	// The entity manager is fetched again here instead of using the static field; a
        	// ProviderException is handled separately below.
        	EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
            entity = entityMgr.findEntity(entityType, id, attrs);
            return entity;
        } 
        catch (ProviderException pe)
        {
            String message = "";
            // Only a provider message exactly equal to ORGANIZATION_NOT_FOUND becomes
            // NoSuchOrganizationException with code IAM-3051008. An exception thrown inside this
            // catch block is not caught by the catch (Exception) block below.
            if(pe.getMessage() != null && pe.getMessage().equals("ORGANIZATION_NOT_FOUND")){
                message = LRB.DEFAULT.getString("IAM-3051008", new Object[]{id});
                NoSuchOrganizationException nsoe = new NoSuchOrganizationException(message);
                nsoe.setErrorCode("IAM-3051008");
                nsoe.setErrorData(new Serializable[]{id});
                throw nsoe;
            }
        	// All other provider failures are logged and rethrown as OrganizationManagerException
        	// with code IAM-3052200 and the entity type and id as parameters.
        	message = LRB.DEFAULT.getString("IAM-3052200", new Object[]{entityType, id});
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntity",message, pe);
            OrganizationManagerException orgEx = new OrganizationManagerException(message, pe);
            orgEx.setErrorCode("IAM-3052200");
            orgEx.setParameters(new String[]{entityType, id});
            throw orgEx;
        }
        catch(Exception e)
        {
        	
            String message = LRB.DEFAULT.getString("IAM-3052200", new Object[]{entityType, id});
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntity",message, e);
            OrganizationManagerException orgEx = new OrganizationManagerException(message, e);
            orgEx.setErrorCode("IAM-3052200");
            orgEx.setParameters(new String[]{entityType, id});
            throw orgEx;
        }
    }
	/**
	 * Builds an Organization from the entity found by findEntity and copies in exactly the
	 * requested attributes; a requested attribute the entity lacks is set to whatever getAttribute
	 * returns for it.
	 */
	public static Identity findOrganization(String id, Set<String> attrs) throws NoSuchOrganizationException, OrganizationManagerException {
		Entity entity=findEntity(id, attrs);
		Identity organization= new Organization(entity.getID());
		for(String attrName: attrs){
			organization.setAttribute(attrName, entity.getAttribute(attrName));
		}
		
		return organization;
	}
	
    /**
     * Search for organization entities with a given search criteria.
     *
     * @param filter - The search criteria
     * @param attrs - The set of attribute names to be retrieved
     * @return The list of entities that match the search criteria
     */
	public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs) throws OrganizationManagerException {
        String entityType = "Organization";
        // A start row of 1 and an end row of -1 ask for all matches, sorted by organization name
        // ascending.
        long start = 1;
        long end = -1;
        // Any failure, including a failure to get the service, is wrapped in
        // OrganizationManagerException with code IAM-3052201.
        String sortAttrName = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
        Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
        List<Entity> entities = Collections.<Entity>emptyList();
        try
        {
        	EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
            entities = entityMgr.findEntities(entityType, filter, attrs, start, end, sortAttrName, order);
            return entities;
        }
        catch (Exception e)
        {
            String message = LRB.DEFAULT.getString("IAM-3052201", new Object[]{entityType});
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntities", message, e);
            OrganizationManagerException orgEx = new OrganizationManagerException(message, e);
            orgEx.setErrorCode("IAM-3052201");
            orgEx.setParameters(new String[]{entityType});
            throw orgEx;
        }
    }
	
	/**
	 * Converts each found entity into an Organization with the requested attributes, keeping the
	 * search's name order.
	 */
	public static List<Identity> findOrganizations(SearchCriteria filter, Set<String> attrs) throws OrganizationManagerException {
		List<Entity> entities = findEntities(filter, attrs);
		List<Identity> organizations = new ArrayList<Identity>(entities.size());
		Identity organization = null;
		for(Entity entity : entities){
			organization=new Organization(entity.getID());
			for(String attrName: attrs){
				organization.setAttribute(attrName, entity.getAttribute(attrName));
			}
			organizations.add(organization);
		}
		
        return organizations;
	}

    /**
     * Resolves one organization key from an exact attribute match and asks only for the id field.
     * Example: one match returns its key, two matches throw SearchKeyNotUniqueException
     * (IAM-3051319), and none throws NoSuchOrganizationException (IAM-3051320).
     */
    public static String findOrganization(String attributeName, Object attributeValue)
            throws NoSuchOrganizationException, SearchKeyNotUniqueException, OrganizationManagerException {
        SearchCriteria criteria = new SearchCriteria (attributeName, attributeValue, SearchCriteria.Operator.EQUAL);
        List<Identity> orgs = new ArrayList<Identity>();
        Set<String> searchSet = new HashSet<String>();
        searchSet.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        // Any search failure is wrapped in a new OrganizationManagerException before the match
        // count is checked.
        try {
            orgs = findOrganizations(criteria, searchSet);
        } catch (Exception e) {
            throw new OrganizationManagerException(e);
        }
        // The count check runs before the empty check, so any result with more than one match is
        // always reported as not unique.
        if (orgs.size() > 1) {
            String errCode = "IAM-3051319";
            Serializable[] errData = {attributeName, attributeValue.toString()};
            String error = LRB.DEFAULT.getString(errCode, errData);
            SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(error);
            sknue.setErrorCode("IAM-3051319");
            sknue.setErrorData(errData);
            throw sknue;
        }
        if (orgs.size() == 0) {
            String errCode = "IAM-3051320";
            Serializable[] errData = {attributeName, attributeValue.toString()};
            String error = LRB.DEFAULT.getString(errCode, errData);
            NoSuchOrganizationException nsoe =
                    new NoSuchOrganizationException(error);
            nsoe.setErrorCode("IAM-3051320");
            nsoe.setErrorData(errData);
            throw nsoe;
        }
        return orgs.get(0).getEntityId();
    }
	
    /**
	 * This is a convenience method to update Roles/Users on an Organization
	 * and Organizations on a Role/User
	 *
	 * @param entityId the User or Role key
	 * @param orgsToAdd Unique set of Organization Keys to add
	 * @param orgsToRemove Unique set of Organization Keys to remove
	 * @param entityType "User" for Org-to-User relations, otherwise Org-to-Role relations
	 * @throws Exception if anything fails
	 */
	public static void assignAndRemoveOrgsToEntity(String entityId, Set<String> orgsToAdd, Set<String> orgsToRemove, String entityType) throws Exception {
		// Pairs each organization with the same entity key by building an entity list of equal
		// length. Example: orgs {A, B} and user U give org list [A, B] and entity list [U, U]. Set
		// order does not matter, because every entry on the entity side is the same key.
		List<String> orgsAddList = new ArrayList<String>(orgsToAdd);
		List<String> orgsRemoveList = new ArrayList<String>(orgsToRemove);
		List<String> entityAdd = createList(entityId, orgsToAdd.size());
		List<String> entityRemove = createList(entityId, orgsToRemove.size());
		addAndRemoveOrgEntityRelation(entityType, orgsAddList, orgsRemoveList, entityAdd, entityRemove);
	}

	/**
	 * This is a convenience method to update Roles/Users on an Organization
	 * and Organizations on a Role/User
	 *
	 * @param orgKey the Organization Key
	 * @param entityToAdd Unique set of User or Role Keys to add
	 * @param entityToRemove Unique set of User or Role Keys to remove
	 * @param entityType "User" for Org-to-User relations, otherwise Org-to-Role relations
	 * @throws Exception if anything fails
	 */
	public static void assignAndRemoveEntityToOrg(String orgKey, Set<String> entityToAdd, Set<String> entityToRemove, String entityType) throws Exception {
		List<String> entityAdd = new ArrayList<String>(entityToAdd);
		List<String> entityRemove = new ArrayList<String>(entityToRemove);
		// The mirror of assignAndRemoveOrgsToEntity: here the single organization key is repeated
		// to match each entity key to add or remove.
		List<String> orgsAdd= createList(orgKey, entityToAdd.size());
		List<String> orgsRemove = createList(orgKey, entityToRemove.size());
		addAndRemoveOrgEntityRelation(entityType, orgsAdd, orgsRemove, entityAdd, entityRemove);
	}

	/**
	 * This is a convenience method to update Roles/Users on an Organization
	 * and Organizations on a Role/User
	 *
	 * @param entity "User" for Org-to-User relations, otherwise Org-to-Role relations
	 * @param orgsAdd Organization Keys to add
	 * @param orgsRemove Organization Keys to remove
	 * @throws Exception if anything fails
	 */
	public static void addAndRemoveOrgEntityRelation(String entity, List<String> orgsAdd, List<String> orgsRemove,
													List<String> entityAdd, List<String> entityRemove) throws Exception {
		// Added relations are marked as rule based by default.
		addAndRemoveOrgEntityRelation(entity, orgsAdd, orgsRemove, entityAdd, entityRemove, true);
	}

	/**
	 * This is a convenience method to update Roles/Users on an Organization
	 * and Organizations on a Role/User
	 * This method enables client to set the rule based attribute value.
	 *
	 * @param entity "User" for Org-to-User relations, otherwise Org-to-Role relations
	 * @param orgsAdd Organization Keys to add
	 * @param orgsRemove Organization Keys to remove
	 * @param entityAdd User or Role Keys to add
	 * @param entityRemove User or Role Keys to remove
	 * @param ruleBased value stored in the rule based attribute of the added relations
	 * @throws Exception if anything fails
	 */
	public static void addAndRemoveOrgEntityRelation(String entity, List<String> orgsAdd, List<String> orgsRemove,
													List<String> entityAdd, List<String> entityRemove, boolean ruleBased) throws Exception {
		// Removes and then adds organization relations given as parallel lists, marking each added
		// relation rule based or not.
		final String ERR_CODE = "IAM-3051321";
		List<Date> timestamps = new ArrayList<Date>(1);

		// The lists are read pairwise by index, so an org list and its entity list of different
		// lengths fail at once with code IAM-3051321, before any change is made.
		if (orgsAdd.size() != entityAdd.size() ||
            orgsRemove.size() != entityRemove.size()) {
			throw UserManagerUtils.createEventFailedException("addAndRemoveOrgUserRelation", ERR_CODE);
		}

        // This exact check flushes the user membership cache before user relations change, so
        // later reads rebuild it; role relations leave the cache untouched.
        if ("User".equals(entity)) {
			Cache cache = Cache.getInstance();
			cache.flushCategory("User_Organization_Membership");
		}

		List<HashMap<String, Object>> attrsMapList = new ArrayList<HashMap<String, Object>>(orgsAdd.size());
	    for (int i = 0; i < orgsAdd.size(); i++) {
	        HashMap<String, Object> attrsMap = new HashMap<String, Object>();
	        // One attribute map per added pair stores 1 for rule based and 0 otherwise, in the
	        // user or role rule column picked by getOrgRuleAttribute.
	        attrsMap.put(getOrgRuleAttribute(entity), (ruleBased ? new Long(1) : new Long(0)));
	        attrsMapList.add(attrsMap);
	    }

	    // Any failure from either call is wrapped by UserManagerUtils with code IAM-3051321.
	    try {
			// Deletion runs before addition, so a pair listed in both is removed and then
			// recreated with the new rule flag. The timestamp list passed to the delete is empty.
			entityMgr.deleteRelations(getEntityRelation(entity), orgsRemove, entityRemove, timestamps);
			entityMgr.addRelations(getEntityRelation(entity), orgsAdd, entityAdd, attrsMapList);
		} catch (Exception ex) {
		    throw UserManagerUtils.createEventFailedException(ex, "addAndRemoveOrgEntityRelation", ERR_CODE);
		}
	}

	/**
	 * Adds home org relation for this user.
	 *
	 * @param userKey - The user key
	 * @param homeOrgKey - The user's home organization key
	 * @throws Exception - If anything fails
	 */
	public static void addHomeOrgRelationForUser(String userKey, String homeOrgKey) throws Exception {
		// Adds a single pair (home org, user) marked as not rule based, and removes nothing.
		List<String> orgsToAdd = new ArrayList<String>();
		orgsToAdd.add(homeOrgKey);
		List<String> userToAdd = new ArrayList<String>();
		userToAdd.add(userKey);

		List<String> orgsToRemove = new ArrayList<String>();
		List<String> userToRemove = new ArrayList<String>();

		// The empty remove lists still meet the equal-length check, since both sizes are zero.
		addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userToAdd, userToRemove, false);
	}

	/**
	 * Replaces the relations between the given users and this organization
	 * with home org relations.
	 *
	 * @param homeOrgKey - The key of the home organization
	 * @param userKeys - The user keys
	 * @throws Exception - If anything fails
	 */
	public static void addHomeOrgRelationsForOrg(String homeOrgKey, List<String> userKeys) throws Exception {
		List<String> orgsToAdd = new ArrayList<String>();
		List<String> orgsToRemove = new ArrayList<String>();
		// The remove side pairs the home organization with every given user, so existing links are
		// deleted before the same pairs are added back with the rule flag set to 0.
		List<String> userToRemove = new ArrayList<String>(userKeys);

		// One organization entry is added to each list per user, keeping all four lists the same
		// length as userKeys.
		for (final String userKey : userKeys) {
			orgsToAdd.add(homeOrgKey);
			orgsToRemove.add(homeOrgKey);
		}

		// The caller's list is passed as the entity list for additions; userToRemove is a separate
		// copy of the same keys.
		addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userKeys, userToRemove, false);
	}

	/**
	 * Changes the home org relation for this user.
	 * This first removes the relations between the user and both the old and the new org,
	 * then creates a home org relation between the new org and the user.
	 *
	 * @param userKey - The user key
	 * @param oldHomeOrgKey - The user's old home organization key
	 * @param newHomeOrgKey - The user's new home organization key
	 * @throws Exception - If anything fails
	 */
	public static void changeHomeOrgRelationForUser(String userKey,
													String oldHomeOrgKey,
													String newHomeOrgKey) throws Exception {
		// Adds (new org, user) after removing both (old org, user) and (new org, user).
		List<String> orgsToAdd = new ArrayList<String>();
		orgsToAdd.add(newHomeOrgKey);
		List<String> userToAdd = new ArrayList<String>();
		userToAdd.add(userKey);

		// Removing the new organization as well clears any existing link to it, so the added
		// relation is written with the rule flag set to 0. The user key is repeated to keep the
		// remove lists pairwise.
		List<String> orgsToRemove = new ArrayList<String>();
		orgsToRemove.add(oldHomeOrgKey);
		orgsToRemove.add(newHomeOrgKey);

		List<String> userToRemove = new ArrayList<String>();
		userToRemove.add(userKey);
		userToRemove.add(userKey);

		// Because deletion runs first, the user ends up linked to the new organization only by a
		// home-org relation that is not rule based.
		addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userToAdd, userToRemove, false);
	}

	/**
	 * "User" in any case picks the organization-user relation; every other value, including
	 * "Role", picks the organization-role relation.
	 */
	private static String getEntityRelation(String entity) {
		if (entity.equalsIgnoreCase("User")) {
			return "OrganizationUser";
		}
		return "OrganizationRole";
	}

	/**
	 * Picks the rule-based column with the same case-insensitive test as getEntityRelation, so
	 * both stay aligned for a given entity string.
	 */
	private static String getOrgRuleAttribute(String entity) {
		if (entity.equalsIgnoreCase("User")) {
			return "oum_rule_based";
		}
		return "oar_rule_based";
	}

	/**
	 * Returns a list holding userKey repeated i times. Example: ("U", 3) gives [U, U, U], and 0
	 * gives an empty list.
	 */
	public static List<String> createList(String userKey, int i)
	{
		List<String> users = new ArrayList<String>(i);
		for (int j = 0; j < i; j++)
		{
			users.add(userKey);
		}
		return users;
	}

	/**
	 * Removes memberships of List of User(s) to an Organization
	 *
	 * @param orgId Organization Key to remove User(s)
	 * @throws OrganizationManagerException if anything fails
	 * @throws Exception if anything fails
	 */
	public static void removeUserMembershipsForOrg(String orgId) throws OrganizationManagerException, Exception {
		// Only the user key is requested, since nothing else is needed to build the remove list.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		// The null arguments leave any member filter and search parameters unset.
		List<User> userMembers = orgManager.getOrganizationMembers(orgId, retAttrs, null, null);
		Set<String> usersToRemove = new HashSet<String>();
		Set<String> usersToAdd = new HashSet<String>();
		for (User user : userMembers) {
			usersToRemove.add(user.getEntityId());
		}
		// Passes an empty add set, so every listed member's link to the organization is deleted
		// and none is added, rule-based links included.
		assignAndRemoveEntityToOrg(orgId, usersToAdd, usersToRemove, "User");
	}

}
