/*
 * Works out which memberships to add and remove when rule-driven membership is re-evaluated for
 * one entity, for the relationship types RoleUser, OrganizationUser and OrganizationRole.
 * getRuleEngine lazily builds one instance whose constructor fills the static manager references
 * and the policy evaluator that the other methods use. getRelationshipChangesInScope validates its
 * input, then takes one of two paths. On the containing side it runs the entity's own rule against
 * all candidates. On the contained side it tests the entity against each containing entity's rule
 * that mentions a changed attribute. Either way, the new matches are compared with the current
 * memberships, and entries found in both lists are dropped.
 */
package oracle.iam.identity.ruleengine.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RuleEngineException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;

public class RuleEngine
{
/**
 * Volatile so the unsynchronized read in getRuleEngine sees a fully constructed instance under
 * double-checked locking.
 */
private static volatile RuleEngine obj;

/**
 * Filled from the classpath resource named below when the instance is constructed.
 */
private java.util.Properties queries = null;
private static final String RULE_ENGINE_QUERIES = "META-INF/RuleEngineQueries.sql";

//Required Managers
private static RoleManagerInternal m_roleManager;
/**
 * These static managers are set only by the constructor, so they stay null until getRuleEngine has
 * built the instance once.
 */
private static UserManagerInternal m_userManager;
private static OrganizationManagerInternal m_orgManager;
private static EntityManager m_entityManager;

/**
 * The last two codes are resolved to messages through LRB.DEFAULT before being thrown; the init
 * code is only logged.
 */
private static final String INIT_ERR_CODE = "IAM-3058000";
private static final String UNSUPPORTED_RELATIONSHIP_TYPE_ERR_CODE = "IAM-3058001";
private static final String EMPTY_ENTITY_ID_ERR_CODE = "IAM-3058002";

//Policy Evaluators
private static HomeOrganizationPolicyEvaluator homeOrgPolicyEvaluator;

/**
 * Key for caching compiled rules
 */
static final String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY =  "$AutorolesEngine$" + ".AutoRoleAssignmentRules";

/**
 * Fast path without locking once the instance exists. If the constructor throws, the error is
 * logged with its stack trace, null is returned, and the next call tries construction again.
 */
public static RuleEngine getRuleEngine()
{
    if(obj != null)
        return obj;
    
    synchronized(RuleEngine.class)
    {
        if(obj == null)
        {
        	try
        	{
        		obj = new RuleEngine();
        	}
        	catch(Exception e)
        	{
                RuleEngineLog.LOGGER.log(Level.SEVERE, INIT_ERR_CODE, getStackTrace(e));
        	}
        }
    }
    
    return obj;
}

/**
 * Any failure here, such as in loading the resource or looking up a service, propagates to
 * getRuleEngine, which leaves obj unset.
 */
private RuleEngine() throws Exception
{
    InputStream queriesIS = getClass().getClassLoader().getResourceAsStream(RULE_ENGINE_QUERIES);
    queries = new Properties();
    queries.load(queriesIS);
    queriesIS.close();
	
	//Get Required Managers
    m_roleManager = Platform.getService(RoleManagerInternal.class);
    m_orgManager = Platform.getService(OrganizationManagerInternal.class);
    m_userManager = Platform.getService(UserManagerInternal.class);
    m_entityManager = Platform.getService(EntityManager.class);

    //Initialize Home Organization Policy Evaluator
	homeOrgPolicyEvaluator = new HomeOrganizationPolicyEvaluator();
}

/**
 * Convenience overload with no organization scope and no preloaded rules.
 */
public RelationshipChanges getRelationshipChanges(String relationshipType, Identity identity, boolean isContainingEntity)
	throws RuleEngineException
{
	return getRelationshipChangesInScope(relationshipType, identity, null, isContainingEntity);
}

public RelationshipChanges getRelationshipChangesInScope(String relationshipType, Identity identity, List<Organization> scopeList, boolean isContainingEntity)
	throws RuleEngineException
{
	return getRelationshipChangesInScope(relationshipType, identity, scopeList, isContainingEntity, null);
}

/**
 * For the contained side (isContainingEntity false), a caller may pass membershipRules, keyed by
 * containing entity id, to skip fetching them again.
 */
public RelationshipChanges getRelationshipChangesInScope(String relationshipType, Identity identity,
														List<Organization> scopeList, boolean isContainingEntity, Map<String, SearchRule> membershipRules)
	throws RuleEngineException
{
	final String METHOD_NAME = "getRelationshipChangesInScope";
	//Validate Relationship Type
	if(!isValidRelationshipType(relationshipType))
	{
		String errorCode = UNSUPPORTED_RELATIONSHIP_TYPE_ERR_CODE;
		String errorMessage = LRB.DEFAULT.getString(errorCode);
        RuleEngineLog.LOGGER.log(Level.SEVERE, errorCode);
		throw new RuleEngineException(errorMessage);
	}

	// A null identity or a null entity id falls through to the EMPTY_ENTITY_ID error at the end.
	if((identity != null) && (identity.getEntityId() != null))
	{
		String entityId = (String)identity.getEntityId();
		HashMap<String, Object> entityAttributes = (HashMap)identity.getAttributes();

		RoleManagerUtils.debug(METHOD_NAME, "entityId = " + entityId);
		RoleManagerUtils.debug(METHOD_NAME, "entityAttributes = " + entityAttributes);
		RoleManagerUtils.debug(METHOD_NAME, "isContainingEntity = " + isContainingEntity);

		Set<String> entitiesToAdd = new HashSet<String>();
		Set<String> entitiesToRemove = new HashSet<String>();
	
		// Under the LDAP data provider, RoleUser membership is left to the repository, so an empty
		// change set is returned without evaluating any rule.
		if(dynamicMembershipManagedByRepository(relationshipType))
			return new RelationshipChanges(entitiesToAdd, entitiesToRemove);

		//Query for membership changes
		try
		{
			// With no changed attributes, nothing is evaluated and both sets stay empty.
			if((entityAttributes != null) && (!entityAttributes.isEmpty()))
			{
				if(isContainingEntity)
				{
					SearchRule rule = null;
					// The rule attribute can hold either a rule string, parsed against the
					// contained entity type, or an already built SearchRule.
					Object searchRule = entityAttributes.get(SearchRuleUtils.getRuleAttributeName(relationshipType));
					if(searchRule instanceof String)
						rule = SearchRuleUtils.getSearchRule((String)searchRule, getContainedEntityType(relationshipType));
					else
						rule = (SearchRule)searchRule;

                    SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null);

                    if (rule != null)
                    {
                        // Rewrites the rule's attribute names into User entity attribute form
                        // before it is evaluated.
                        rule = SearchRuleUtils.convertRuleForEntityAttrs(rule, "User");
                        // Only searchRule carries the active-user filter (a rule on users only); the
                        // debug line below prints rule without it.
                        searchRule = "User".equals(getContainedEntityType(relationshipType))
                            ? SearchRuleUtils.addSearchCriteria(rule, activeUsers, SearchCriteria.Operator.AND) : rule;
                    }

					RoleManagerUtils.debug(METHOD_NAME, "Rule = " + rule);
					
					//Evaluate Rule for New Members
					List<Identity> dynamicIdentitiesToAdd = evaluateMembershipRule(relationshipType, (SearchRule)searchRule, entityId, true);
					RoleManagerUtils.debug(METHOD_NAME, "dynamicIdentitiesToAdd.size() = " + dynamicIdentitiesToAdd.size());

					for(Identity dynamicIdentityToAdd: dynamicIdentitiesToAdd)
					{
						entitiesToAdd.add(dynamicIdentityToAdd.getEntityId());
					}
					
					//Find Existing Members
					entitiesToRemove = calculateEntitiesToRemoveFromContaining(relationshipType, entityId);
				}
				else
				{
					 if (membershipRules == null)
					{
						// When the caller passes no rules, every containing entity that has a rule
						// is loaded; this is the costly step the overload parameter avoids.
						membershipRules = getMembershipRules(relationshipType, identity, scopeList);
					}

					Map<String, SearchRule> relevantMembershipRules = new HashMap<String, SearchRule>();					

					// Equality on the entity's key: usr_key for users and the role key for roles.
					// It is ANDed into each rule so that evaluation only asks about this one
					// entity.
					SearchCriteria entitySearchCriteria = getSearchCriteria(relationshipType, entityId);
					
					for(String containingEntityId: membershipRules.keySet())
					{
						//Get the Membership Rule for the contining Entity
						SearchRule membershipRule = membershipRules.get(containingEntityId);											
						
						// The rule is checked in string form for each changed attribute; a rule
						// that names none of them is skipped and kept out of
						// relevantMembershipRules.
						String membershipRuleStr = membershipRule.toString();
						for(String attrName: entityAttributes.keySet()) //Find attributes that affect Rule
						{
							if(SearchRuleUtils.ruleContainsAttribute(membershipRuleStr, attrName,
                                	getContainedEntityType(relationshipType)))
							{
								relevantMembershipRules.put(containingEntityId, membershipRule);

								//Optimize by evaluating rule with added criteria for entityId
								membershipRule = SearchRuleUtils.addSearchCriteria(membershipRule, entitySearchCriteria, SearchCriteria.Operator.AND);
                                // RoleUser rules coming from getMembershipRules were already
                                // converted when fetched; OrganizationUser rules are converted
                                // here, after the key criterion is added.
                                if("OrganizationUser".equalsIgnoreCase(relationshipType))
                                {
                                    membershipRule = SearchRuleUtils.convertRuleForEntityAttrs(membershipRule, "User");
                                }
								List<Identity> identitiesToAdd = evaluateMembershipRule(relationshipType, membershipRule, containingEntityId, false);
								
								Iterator<Identity> li = identitiesToAdd.iterator();								
								boolean isUserPresent = false;
								// The containing entity is kept as an addition only if this
								// entity's id appears among the rule's results.
								while(li.hasNext())  //find if entity isYet to be added to the membership
								{
									if(li.next().getEntityId().equals(entityId))
									{
										isUserPresent = true;
										break;
									}
								}

								if(isUserPresent)
								{								
									entitiesToAdd.add(containingEntityId);
								}
				
								// Stops at the first changed attribute the rule references, so
								// each rule is evaluated at most once per call.
								break;
							}
						}
					}

					//Since we have all changes to be made at the Identity level, recalculate changes at containing entity level
					entitiesToRemove = calculateContainingEntitiesToRemoveFromEntity(relationshipType, entityId, relevantMembershipRules);
				}
			}
		}
		catch(Exception e)
		{
			throw new RuleEngineException(e);
		}

		//Entities present in both sets are unchanged, so drop them from both
		Set<String> commonEntities = new HashSet<String>(entitiesToAdd);
		// Example: add {A,B} and remove {B,C} give common {B}, leaving add {A} and remove {C}.
		commonEntities.retainAll(entitiesToRemove);
		entitiesToRemove.removeAll(commonEntities);
		entitiesToAdd.removeAll(commonEntities);
	
		RoleManagerUtils.debug(METHOD_NAME, "entitiesToAdd.size() = " + entitiesToAdd.size());
		RoleManagerUtils.debug(METHOD_NAME, "entitiesToAdd = " + entitiesToAdd);
		RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove.size() = " + entitiesToRemove.size());
		RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove = " + entitiesToRemove);

		return new RelationshipChanges(entitiesToAdd, entitiesToRemove);
	}
	else
	{
		String errorCode = EMPTY_ENTITY_ID_ERR_CODE;
		String errorMessage = LRB.DEFAULT.getString(errorCode);
        RuleEngineLog.LOGGER.log(Level.SEVERE, errorCode);
		throw new RuleEngineException(errorMessage);
	}
}

/**
 * Only OrganizationRole yields Role; every other type, including an unrecognized one, yields User.
 */
private String getContainedEntityType(String relationshipType)
{
	String entityType = "User";
	if(relationshipType.equals("RoleUser"))
	{
		entityType = "User";
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		entityType = "User";
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		entityType = "Role";
	}
	return entityType;
}

/**
 * Returns the containing entity's current members as removal candidates; OrganizationRole yields
 * an empty set.
 */
private Set<String> calculateEntitiesToRemoveFromContaining(String relationshipType, String entityId)
	throws Exception
{
	final String METHOD_NAME = "calculateEntitiesToRemoveFromContaining";
	Set<String> entitiesToRemove = new HashSet<String>();

	if(relationshipType.equals("RoleUser"))
	{
		List<User> dynamicUsersToRemove = m_roleManager.getDynamicRoleMembers(entityId);
		
		RoleManagerUtils.debug(METHOD_NAME, "dynamicUsersToRemove.size() = " + dynamicUsersToRemove.size());
		
		for(User dynamicUserToRemove: dynamicUsersToRemove)
		{
			entitiesToRemove.add(dynamicUserToRemove.getEntityId());
		}
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		// A not-equal test on usr_key, compared with null under the database provider and with an
		// empty string otherwise. Only the key attribute is requested.
		SearchCriteria sc = new SearchCriteria("usr_key", Utils.isDBDataProvider() ? null : "",
                SearchCriteria.Operator.NOT_EQUAL);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add("usr_key");
		List<User> usersToRemove = m_orgManager.getOrganizationMembers(entityId, retAttrs, sc, null);

		RoleManagerUtils.debug(METHOD_NAME, "usersToRemove.size() = " + usersToRemove.size());

		for(User userToRemove: usersToRemove)
		{
			entitiesToRemove.add(userToRemove.getEntityId());
		}
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		//TODO: What about roles belonging to an organization with a Rule ?
	}
	
	RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove = " + entitiesToRemove);	
		
	return entitiesToRemove;
}

/**
 * Returns the containing entities this entity currently belongs to by rule, limited to those whose
 * rules were judged relevant; OrganizationRole yields an empty set.
 */
private Set<String> calculateContainingEntitiesToRemoveFromEntity(String relationshipType, String entityId,
																Map<String, SearchRule> relevantMembershipRules)
	throws Exception
{
	Set<String> entitiesToRemove = new HashSet<String>();

	if(relationshipType.equals("RoleUser"))
	{
		Set<String> roleRetAttrs = new HashSet<String>();
		roleRetAttrs.add(RoleManagerConstants.ROLE_KEY);
		Set<String> roleGrantRetAttrs = new HashSet<String>();
		roleGrantRetAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);

		// Loads the user's role grants, requesting only the rule-based flag of each grant and the
		// role key of each role.
		List<RoleGrant> roleGrants = m_roleManager.getUserRoleGrants(entityId,
	        new SearchCriteria(RoleManagerConstants.ROLE_NAME, "*", SearchCriteria.Operator.BEGINS_WITH),
            null, false, roleGrantRetAttrs, roleRetAttrs, null);

		for(RoleGrant grant: roleGrants)
		{
			// A value of "1" marks a rule-based grant. Directly assigned roles are never removal
			// candidates, and neither are roles whose rules do not mention a changed attribute.
			if ("1".equals(grant.getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED)))
			{
				if (relevantMembershipRules != null && relevantMembershipRules.keySet().contains(grant.getID1()))
					entitiesToRemove.add(grant.getID1());
			}
		}
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		Set<String> orgIDs = new HashSet<String>();
		// The caller always passes a non-null map here, so no null check is made.
		for (String orgID : relevantMembershipRules.keySet())
		{
			orgIDs.add(orgID);
		}

		// Skips the lookup when no rule was relevant, so no empty IN list is ever built.
		if (!orgIDs.isEmpty())
		{
		    SearchCriteria sc = new SearchCriteria("act_key", orgIDs, SearchCriteria.Operator.IN);
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
			List<Organization> orgsToRemove = m_orgManager.getUserMemberships(entityId, retAttrs, sc,
                    null);

			for(Organization orgToRemove: orgsToRemove)
			{
				entitiesToRemove.add(orgToRemove.getEntityId());
			}	
		}
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		//TODO: What about roles belonging to an organization with a Rule ?
	}

	return entitiesToRemove;
}

/**
 * Maps each containing entity id to its membership rule. Any exception is rethrown wrapped in a
 * RuntimeException, so no partial map is returned. Only RoleUser rules are cached;
 * organization rules are parsed on every call.
 */
public Map<String, SearchRule> getMembershipRules(String relationshipType, Identity identity,
													List<Organization> scopeList)
{
	Map<String, SearchRule> membershipRules = new HashMap<String, SearchRule>();
	
	String targetRuleAttribute = SearchRuleUtils.getRuleAttributeName(relationshipType);
	
	Set<String> retAttrs = new HashSet<String>();
	retAttrs.add(targetRuleAttribute);
	// Selects only the entities whose rule attribute is set; only that attribute is returned.
	SearchCriteria sc = new SearchCriteria(targetRuleAttribute, null, SearchCriteria.Operator.NOT_EQUAL);
	
	if(relationshipType.equals("RoleUser"))
	{
		try
		{
			Set<String> tmpRetAttrs = new HashSet<String>();
            tmpRetAttrs.add(RoleManagerConstants.ROLE_KEY);

			List<Role> roles = m_roleManager.search(sc, tmpRetAttrs, null);
			Cache cache = Cache.getInstance();
			for(Role role: roles)
			{
				String roleKey = role.getEntityId();
                // A cache hit holds a rule that was already converted to User attributes; stored
                // rules are reused without reloading the role.
                SearchRule rule = (SearchRule)cache.getFromCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY + roleKey);
                if (rule != null)
                {
                    membershipRules.put(roleKey, (SearchRule)rule);
                    continue;
                }

                // The search returned only the role key, so the role is reloaded with its rule
                // attribute. Roles whose rule turns out to be null are skipped and not cached.
                role = m_roleManager.getDetails(roleKey, retAttrs);
				SearchRule searchRule = (SearchRule)role.getAttribute(targetRuleAttribute);
                if (searchRule != null)
                {
                    searchRule = SearchRuleUtils.convertRuleForEntityAttrs(searchRule, "User");
                    membershipRules.put(roleKey, searchRule);

                    cache.putInCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY + roleKey, searchRule,
							"RuleDefinition");
                }
            }
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		try
		{
			List<Organization> orgs = m_orgManager.search(sc, retAttrs, null);
			for(Organization org: orgs)
			{
				String orgKey = (String)org.getEntityId();
				String ruleStr = (String)org.getAttribute(targetRuleAttribute);
				// Organization rules are stored as strings and parsed against the User type, or
				// against Role in the OrganizationRole branch below.
				SearchRule searchRule = SearchRuleUtils.getSearchRule(ruleStr, "User");
				membershipRules.put(orgKey, searchRule);
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		try
		{
			List<Organization> orgs = m_orgManager.search(sc, retAttrs, null);
			for(Organization org: orgs)
			{
				String orgKey = (String)org.getEntityId();
				String ruleStr = (String)org.getAttribute(targetRuleAttribute);
				SearchRule searchRule = SearchRuleUtils.getSearchRule(ruleStr, "Role");
				membershipRules.put(orgKey, searchRule);
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	return membershipRules;
}

/**
 * Builds the equality criterion on the contained entity's key that narrows a rule to one entity.
 */
private SearchCriteria getSearchCriteria(String relationshipType, String entityId)
{
	String keyAttrName = null;

	if(relationshipType.equals("RoleUser"))
	{
		keyAttrName = "usr_key";
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		keyAttrName = "usr_key";
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		keyAttrName = RoleManagerConstants.ROLE_KEY;
	}

	SearchCriteria searchCriteria = new SearchCriteria(keyAttrName, entityId, SearchCriteria.Operator.EQUAL);
	return searchCriteria;
}

//This depends on data provider and relationship type
private boolean dynamicMembershipManagedByRepository(String relationshipType)
{
	//Only if LDAP user repository is the data provider and relationship type is Role-User
	if(Utils.isLDAPDataProvider() && relationshipType.equals("RoleUser"))
		return true;

	return false;
}

/**
 * Accepts exactly the three relationship types handled throughout this class.
 */
private boolean isValidRelationshipType(String relationshipType)
{
	if(!relationshipType.equals("RoleUser")
		&& !relationshipType.equals("OrganizationUser")
		&& !relationshipType.equals("OrganizationRole"))
	{
		return false;
	}
	
	return true;
}

/**
 * Asks the relevant manager whether the membership exists; OrganizationRole always yields false.
 */
private boolean doesDynamicMembershipExist(String relationshipType, String containingEntityId, String entityId)
	throws Exception
{
	boolean doesDynamicMembershipExist = false;
	
	if(relationshipType.equals("RoleUser"))
	{
		doesDynamicMembershipExist = m_roleManager.isRoleDynamicallyGranted(containingEntityId, entityId);
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		doesDynamicMembershipExist = m_orgManager.isUserMemberOf(containingEntityId, entityId);
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		//TODO: Support this if imported
	}	

	return doesDynamicMembershipExist;
}

/**
 * Runs the rule for the given containing entity and returns the matching identities. The
 * "fromRuleEngine" flag is passed along in configParams. A RoleUser call with a null rule returns
 * an empty list without calling the manager. Every failure is wrapped in RuleEngineException.
 */
private <T extends Identity> List<T> evaluateMembershipRule(String relationshipType, SearchRule rule,
															String entityId, boolean includeStaticMembers)
	throws ValidationFailedException, RuleEngineException
{
	List<T> membersToAdd = new ArrayList<T>();

	if(relationshipType.equals("RoleUser"))
	{
		if(rule != null)	
		{
			try
			{
				Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("usr_key");
                Map<String, Object> configParams = new HashMap<String, Object>();
				configParams.put("fromRuleEngine", "true");
				membersToAdd = (List<T>)m_roleManager.previewDynamicUserMembership(
                        entityId, rule, retAttrs, configParams);
            }
			catch(Exception e)
			{
				throw new RuleEngineException(e);
			}
		}
	}
	else if(relationshipType.equals("OrganizationUser"))
	{
		try
		{
			Map<String, Object> configParams = new HashMap<String, Object>();
			configParams.put("fromRuleEngine", "true");
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("usr_key");

			membersToAdd = (List<T>)OrgMgrUtil.evaluateUserMembership(rule, retAttrs, configParams,
							entityId, includeStaticMembers);
		}
		catch(Exception e)
		{
			throw new RuleEngineException(e);
		}
	}
	else if(relationshipType.equals("OrganizationRole"))
	{
		try
		{
			membersToAdd = (List<T>)m_orgManager.previewDynamicAvailableRoles(entityId, rule, null, null);
		}
		catch(Exception e)
		{
			throw new RuleEngineException(e);
		}
	}	

	return membersToAdd;
}

/**
 * Delegates to the evaluator that the constructor creates, so it needs an instance obtained from
 * getRuleEngine.
 */
public String evaluateHomeOrganizationPolicy(Map<String, Object> attrs, String entityName)
	throws Exception
{
	return homeOrgPolicyEvaluator.evaluatePolicy(attrs, entityName);
}

/**
 * Renders the full stack trace as a string so it can be written as a single log message.
 */
private static String getStackTrace(Exception e)
{
	java.io.StringWriter sw = new java.io.StringWriter();
	e.printStackTrace(new java.io.PrintWriter(sw));
	return sw.toString();
}
}
