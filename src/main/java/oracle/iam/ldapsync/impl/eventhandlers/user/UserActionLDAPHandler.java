/*
 * Abstract base for user LDAP handlers that decides applicability from an optional exclude-entity
 * filter: it builds the attribute map the filter needs and asks LDAPSyncUtil to evaluate it.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.kernel.spi.ProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public abstract class UserActionLDAPHandler implements ProcessHandler {

    /**
     * Checks if the LDAP User event handler can be applied, based on the
     * exclude-entity filter.
     *
     * @param orchestration Orchestration object.
     * @return true if the handler should run for this orchestration
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {

        final String METHOD_NAME = "isApplicable";
        try {

            // With no filter configured the handler always applies, and the orchestration is not
            // read at all.
            if (!LDAPSyncUtil.isExcludeEntityFilterPresent()) {
                return true;
            }
            HashMap<String, Serializable> orchParams = new HashMap<String, Serializable>();

            orchParams = (HashMap<String, Serializable>) orchestration.getParameters();

            // For a create on a non-membership target, the filter is evaluated against the
            // orchestration's own parameters. For example, a CREATE on type User uses them as they
            // are, while a create on RoleUser first converts them into membership parameters.
            if (orchestration.getOperation().equalsIgnoreCase("create")) {
                if (orchestration.getTarget().getType().equalsIgnoreCase("RoleUser")) {
                    HashMap<String, Serializable> membershipParams = orchParams;
                    orchParams = LDAPSyncUtil.getOrchParamsForMembership(membershipParams);
                }
            } else {
                if (!orchestration.getTarget().getType().equalsIgnoreCase("RoleUser")) {

                    // For any other operation on a non-membership target, the attributes are
                    // loaded by entity type and user key instead of being taken from the
                    // orchestration.
                    String userKey = orchestration.getTarget().getEntityId();
                    String entityType = orchestration.getTarget().getType();
                    orchParams = LDAPSyncUtil.getParamsFromUserIdentity(entityType, userKey);
                } else {
                    HashMap<String, Serializable> membershipParams = orchParams;
                    orchParams = LDAPSyncUtil.getOrchParamsForMembership(membershipParams);

                }
            }

            return LDAPSyncUtil.evaluateExcludeEntityFilter(orchParams);
        } catch (Exception ex) {
            // On any error, fall back to applying the handler
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3012054", ex);

            // Falling back to true means a filter or lookup error never suppresses the handler.
            return true;
        }
    }

}
