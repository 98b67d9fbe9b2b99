/*
 * Builds a one-entry map from the organization attribute's id to the user's organization value and
 * hands it to PasswordPolicyDeterminer, which picks the policy. The policy's string id is then
 * parsed as a long. The operation name on the orchestration decides where the organization value
 * comes from.
 */
package oracle.iam.transUI.impl.handlers.user;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Finds the password policy that applies to the user of an operation: a user being created by the
 * organization it is given, any other by its stored organization.
 */
public class PasswordRuleEvaluator {

    /**
     * Built once when the class loads and returned by getFeatureEngine; the class has no fields,
     * so every caller shares one stateless instance.
     */
    private static final PasswordRuleEvaluator ENGINE = new PasswordRuleEvaluator();

    public static PasswordRuleEvaluator getFeatureEngine() {
        return ENGINE;
    }

    /** The key of the applicable policy, -1 when none applies. */
    public long determineApplicablePwdPolicy(Orchestration orch) throws UserManagerException {
        String organization = UserManagerConstants.AttributeName.USER_ORGANIZATION.getId();
        Map<String, Object> attributes = new HashMap<String, Object>();
        if (UserManagerConstants.Operations.CREATE.toString().equals(orch.getOperation())) {
            Object value = orch.getParameters().get(organization);
            // A ContextAware wrapper is unwrapped to its object value; anything else, null
            // included, goes into the map unchanged.
            attributes.put(organization, value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
        } else {
            String id = orch.getTarget().getEntityId();
            Entity user = Platform.getService(EntityManager.class).findEntity("User", id, Set.of(organization));
            // A null look-up result is reported as NoSuchUserException with code IAM-3050023, and
            // the id fills in the message.
            if (user == null) {
                throw new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050023", new Object[] { id }), "IAM-3050023");
            }
            attributes.put(organization, user.getAttribute(organization));
        }
        PasswordPolicy policy = new PasswordPolicyDeterminer().determine(attributes);
        // No policy, or a policy with a null id, gives -1. Otherwise the id must be numeric, or
        // Long.parseLong throws NumberFormatException; for example "42" gives 42L.
        return policy == null || policy.getId() == null ? -1L : Long.parseLong(policy.getId());
    }
}
