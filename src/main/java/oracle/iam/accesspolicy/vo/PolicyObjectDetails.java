package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * What a policy says of a resource object it gives: the policy, the object's name and what
 * becomes of the account when the policy no longer applies (POP_REVOKE).
 */
public class PolicyObjectDetails implements Serializable {

    private final String policyKey;
    private final String objectName;
    private final String objActionInapplicable;

    public PolicyObjectDetails(String policyKey, String objectName, String objActionInapplicable) {
        this.policyKey = policyKey;
        this.objectName = objectName;
        this.objActionInapplicable = objActionInapplicable;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjActionInapplicable() {
        return objActionInapplicable;
    }

    @Override
    public String toString() {
        return "policy " + policyKey + " object " + objectName + " inapplicable " + objActionInapplicable;
    }
}
