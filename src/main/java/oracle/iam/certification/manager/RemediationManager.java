package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

public interface RemediationManager {

    String processRevokeRequest(RemediationRequestData requestData, oracle.iam.platform.OIMInternalClient oimClientLocal);

    void removePolicyAttributes(Long iamPolicyId, Long resourceObjectId, String attributeName, String attributeValue);

    void removePoliciesFromRole(Long roleId, List<Long> policyIds) throws RemediationException;
}
