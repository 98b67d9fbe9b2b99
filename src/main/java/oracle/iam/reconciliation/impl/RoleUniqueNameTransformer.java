/*
 * Copies a role's name, found under the identity attribute's name, to the role unique name key, so
 * both hold one value; the reverse direction is empty.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;

/**
 * A reconciled role's name is also its unique name; the reverse leaves the parameters as they are.
 */
public class RoleUniqueNameTransformer implements Transformer {

    public void transform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params) {
        Serializable name = params.get(ta.getOIMDescName());
        // A missing name leaves the map unchanged, so an existing unique name is kept.
        if (null != name) {
            params.put(RoleManagerConstants.ROLE_UNIQUE_NAME, name);
        }
    }

    public void reverseTransform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params) {
    }
}
