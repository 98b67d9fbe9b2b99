package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Action of an organization's SET_MEMBERSHIP_RULE: stores the user membership rule or the
 * available-roles rule that the orchestration carries, in text form, on the organization, and
 * drops the cached rule definitions so that the rule engine reads it.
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
		return new ContextAwareString(orgKey);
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
