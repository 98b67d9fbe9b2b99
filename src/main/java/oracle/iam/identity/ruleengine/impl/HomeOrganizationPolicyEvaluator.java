package oracle.iam.identity.ruleengine.impl;

import java.util.Map;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;

/**
 * The home organization policy: an entity's home organization is the one its attributes name, by
 * key or else by name.
 */
class HomeOrganizationPolicyEvaluator {

    /** The key of the home organization; null when the attributes name none. */
    String evaluatePolicy(Map<String, Object> attrs, String entityName) throws Exception {
        Object key = attrs.get(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        if (key != null) {
            return key.toString();
        }
        Object name = attrs.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        return name == null ? null : OrgMgrUtil.findOrganization(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), name);
    }
}
