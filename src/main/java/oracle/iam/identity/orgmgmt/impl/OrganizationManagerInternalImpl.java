package oracle.iam.identity.orgmgmt.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The organization service for the other services, as far as the rule engine and the user
 * handlers call it: organizations through the Organization entity, memberships through the
 * OrganizationUser relation.
 */
public class OrganizationManagerInternalImpl implements OrganizationManagerInternal {

	private static final String ID = OrganizationManagerConstants.AttributeName.ID_FIELD.getId();

	public Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName) throws OrganizationManagerException {
		String key = isOrgName ? OrgMgrUtil.findOrganization(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), orgID) : orgID;
		return (Organization) OrgMgrUtil.findOrganization(key, retAttrs);
	}

	public List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params)
			throws OrganizationManagerException {
		List<Organization> orgs = new ArrayList<Organization>();
		for (Identity org : OrgMgrUtil.findOrganizations(criteria, retAttrs)) {
			orgs.add((Organization) org);
		}
		return orgs;
	}

	public SearchRule getUserMembershipRule(String orgKey) throws OrganizationManagerException {
		String attr = OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId();
		Organization org = getDetails(orgKey, Collections.singleton(attr), false);
		return SearchRuleUtils.getSearchRule((String) org.getAttribute(attr), "User");
	}

	public boolean isUserMemberOf(String orgKey, String userKey) throws OrganizationManagerException {
		return navigate(userKey, Navigatable.EntityType.Entity2, null).getRelationList().contains(orgKey);
	}

	public List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc,
			Map<String, Object> configParams) throws OrganizationManagerException {
		List<String> userKeys = navigate(orgKey, Navigatable.EntityType.Entity1, null).getRelationList();
		if (userKeys.isEmpty()) {
			return new ArrayList<User>();
		}
		SearchCriteria members = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), userKeys, SearchCriteria.Operator.IN);
		try {
			return Platform.getService(UserManagerInternal.class).search(
					sc == null ? members : new SearchCriteria(members, sc, SearchCriteria.Operator.AND), retAttrs,
					configParams == null ? null : new HashMap<String, Object>(configParams));
		} catch (Exception e) {
			throw new OrganizationManagerException(e);
		}
	}

	public List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc,
			Map<String, Object> configParams) throws OrganizationManagerException {
		List<String> orgKeys = navigate(userKey, Navigatable.EntityType.Entity2, null).getRelationList();
		if (orgKeys.isEmpty()) {
			return new ArrayList<Organization>();
		}
		SearchCriteria memberships = new SearchCriteria(ID, orgKeys, SearchCriteria.Operator.IN);
		return search(sc == null ? memberships : new SearchCriteria(memberships, sc, SearchCriteria.Operator.AND), retAttrs, configParams);
	}

	/** HOME for a membership that no rule made, RULE_BASED for one that a rule made. */
	public List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc,
			Map<String, Object> configParams) throws OrganizationManagerException {
		RelationshipNavigateResult rnr = navigate(userKey, Navigatable.EntityType.Entity2, Collections.singleton("oum_rule_based"));
		Set<String> matching = null;
		if (sc != null) {
			matching = new HashSet<String>();
			for (Organization org : getUserMemberships(userKey, Collections.singleton(ID), sc, configParams)) {
				matching.add(org.getEntityId());
			}
		}
		List<OrgUserRelationship> result = new ArrayList<OrgUserRelationship>();
		for (String orgKey : rnr.getRelationList()) {
			if (matching == null || matching.contains(orgKey)) {
				Object ruleBased = rnr.getRelationData().get(orgKey).get("oum_rule_based");
				result.add(new OrgUserRelationship(orgKey, userKey, "1".equals(String.valueOf(ruleBased))
						? OrgUserRelationship.RelationType.RULE_BASED : OrgUserRelationship.RelationType.HOME));
			}
		}
		return result;
	}

	public List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams) throws OrganizationManagerException {
		try {
			return Platform.getService(UserManagerInternal.class).search(userMembershipRule, retAttrs,
					configParams == null ? null : new HashMap<String, Object>(configParams));
		} catch (Exception e) {
			throw new OrganizationManagerException(e);
		}
	}

	public List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs,
			Map<String, Object> configParams) throws OrganizationManagerException {
		try {
			return Platform.getService(RoleManagerInternal.class).search(searchRule, retAttrs, configParams);
		} catch (Exception e) {
			throw new OrganizationManagerException(e);
		}
	}

	/** The other side's ids of the entity's OrganizationUser relations. */
	private static RelationshipNavigateResult navigate(String id, Navigatable.EntityType side, Set<String> attrs)
			throws OrganizationManagerException {
		RelationshipNavigateResult rnr = Platform.getService(EntityManager.class)
				.getRelationCapability("OrganizationUser", Navigatable.class).navigate(id, side, attrs, 0, 1, -1, null, null);
		if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
			throw new OrganizationManagerException(rnr.getReason());
		}
		return rnr;
	}
}
