package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

public interface RemediationManager {

    String processRevokeRequest(RemediationRequestData a1, oracle.iam.platform.OIMInternalClient a2);

    void removePolicyAttributes(Long a1, Long a2, String a3, String a4);

    void removePoliciesFromRole(Long roleId, List<Long> policyIds) throws RemediationException;
}
