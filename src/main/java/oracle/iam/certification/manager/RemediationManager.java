package oracle.iam.certification.manager;

import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

public interface RemediationManager {

    String processRevokeRequest(RemediationRequestData a1, oracle.iam.platform.OIMInternalClient a2);

    void removePolicyAttributes(Long a1, Long a2, String a3, String a4);
}
