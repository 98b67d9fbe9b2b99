/*
 * Declares revocation operations: submitting a request built from RemediationRequestData through a
 * caller-supplied internal client, which returns a String, and removing attribute values from
 * policies or whole policies from a role. Each method declares RemediationException.
 */
package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

public interface RemediationManager {

    String processRevokeRequest(RemediationRequestData requestData, oracle.iam.platform.OIMInternalClient oimClientLocal) throws RemediationException;

    void removePolicyAttributes(Long iamPolicyId, Long resourceObjectId, String attributeName, String attributeValue) throws RemediationException;

    void removePoliciesFromRole(Long roleId, List<Long> policyIds) throws RemediationException;
}
