package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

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
 * to add become rule-based members, those it finds to remove leave.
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
					params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE));
		}
		return new ContextAwareString(orgKey);
	}

	/** Applies what the rule engine finds the organization's rule of the relationship type adds and removes. */
	private static void evaluate(String orgKey, String relationshipType, String entityType, String attr, Serializable rule) {
		Organization org = new Organization(orgKey);
		org.setAttribute(attr, rule);
		try {
			RelationshipChanges changes = RuleEngine.getRuleEngine().getRelationshipChanges(relationshipType, org, true);
			OrgMgrUtil.assignAndRemoveEntityToOrg(orgKey, changes.getEntitiesToAdd(), changes.getEntitiesToRemove(), entityType);
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			throw Utils.createEventFailedException(e, "execute", "IAM-3051321", new Object[] { orgKey });
		}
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
