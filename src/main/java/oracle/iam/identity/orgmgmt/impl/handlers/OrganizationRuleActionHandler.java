package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Action of an organization's SET_MEMBERSHIP_RULE: stores the user membership rule or the
 * available-roles rule that the orchestration carries, in text form, on the organization, and
 * drops the cached rule definitions so that the rule engine reads it. A user membership rule is
 * evaluated at once unless evaluateOrgUserRuleLater is "true": the users that the rule engine finds
 * to add become rule-based members, those it finds to remove leave; an available-roles rule is
 * evaluated at once, the roles it makes available kept in ORG_AVAILABLE_ROLES (OrganizationRole).
 */
public class OrganizationRuleActionHandler implements ActionHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public Serializable execute(long processId, long eventId, Orchestration orchestration) {
		String orgKey = orchestration.getTarget().getEntityId();
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		rule(orchestration, OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE, "User", attrs);
		rule(orchestration, OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, "Role", attrs);
		Platform.getService(EntityManager.class).modifyEntity(orchestration.getTarget().getType(), orgKey, attrs);
		Cache.getInstance().flushCategory("RuleDefinition");
		HashMap<String, Serializable> params = orchestration.getParameters();
		if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE)
				&& !"true".equals(String.valueOf(params.get("evaluateOrgUserRuleLater")))) {
			evaluate(orgKey, "OrganizationUser", "User", OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE,
					params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE), null);
		}
		if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
			evaluate(orgKey, "OrganizationRole", "Role", OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE,
					params.get(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE), params.get(OrganizationManagerConstants.OLD_RULE_VALUE));
		}
		return new ContextAwareString(orgKey);
	}

	/**
	 * Applies what the rule engine finds the organization's rule of the relationship type adds and
	 * removes. The engine finds no roles to remove: for roles, those that the old rule made available
	 * and the new one does not leave, and the roles available already are not added again.
	 */
	private static void evaluate(String orgKey, String relationshipType, String entityType, String attr, Serializable rule,
			Serializable oldRule) {
		try {
			RelationshipChanges changes = changes(orgKey, relationshipType, attr, rule);
			Set<String> add = new HashSet<String>(changes.getEntitiesToAdd());
			Set<String> remove = new HashSet<String>(changes.getEntitiesToRemove());
			if ("OrganizationRole".equals(relationshipType)) {
				Set<String> available = new HashSet<String>();
				for (Relation relation : Platform.getService(EntityManager.class).findRelation(
						new Entity("Organization", orgKey, false, null), relationshipType, null, 1L, -1L, null, null)) {
					available.add(relation.getParticipants().get("role").getID());
				}
				if (oldRule != null) {
					remove.addAll(changes(orgKey, relationshipType, attr, oldRule).getEntitiesToAdd());
					remove.retainAll(available);
					remove.removeAll(add);
				}
				add.removeAll(available);
			}
			OrgMgrUtil.assignAndRemoveEntityToOrg(orgKey, add, remove, entityType);
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			throw Utils.createEventFailedException(e, "execute", "IAM-3051321", new Object[] { orgKey });
		}
	}

	private static RelationshipChanges changes(String orgKey, String relationshipType, String attr, Serializable rule) throws Exception {
		Organization org = new Organization(orgKey);
		org.setAttribute(attr, rule);
		return RuleEngine.getRuleEngine().getRelationshipChanges(relationshipType, org, true);
	}

	private static void rule(Orchestration orchestration, String attr, String entityType, HashMap<String, Object> attrs) {
		if (orchestration.getParameters().containsKey(attr)) {
			attrs.put(attr, SearchRuleUtils.getSearchRuleString((SearchRule) orchestration.getParameters().get(attr), entityType));
		}
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		throw new UnsupportedOperationException("SET_MEMBERSHIP_RULE runs for one organization");
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
