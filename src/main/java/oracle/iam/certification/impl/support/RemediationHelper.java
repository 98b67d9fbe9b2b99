package oracle.iam.certification.impl.support;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

/**
 * Remediation operations. The revoke methods are documented in terms of processRevokeRequest and
 * return a request id; revokeAccount alone also takes authenticator information.
 * removePoliciesFromRole creates a new role version without the listed policies, as an edit
 * followed by a freeze. removePolicyAttributes takes either textValue or udfField, never both.
 * beginLegacyAuthForRemediation logs in an administrator for revocation and sets legacy
 * authentication. endLegacyAuthForRemediation logs out and clears the thread-local state, so pair
 * each begin with an end, including when the remediation throws.
 */
public interface RemediationHelper {

	/**
	 * Revoke account {@link #processRevokeRequest(RemediationRequestData, OIMInternalClient)}
	 * 
	 * @param userId
	 *            - user id
	 * @param accountId
	 *            - id of the account to revoke
	 * @param comments
	 *            - comments from reviewer
	 * @param authenticator
	 *            - authenticator information
	 * @param actorId
	 *            - actor id
	 * @return String request id.
	 * @throws RemediationException
	 *             - if something goes wrong with revoke (revocation fails or authorization fails)
	 */
	String revokeAccount(Long userId, Long accountId, String comments,
			String authenticator, Long actorId) throws RemediationException;

	/**
	 * Revoke entitlements {@link #processRevokeRequest(RemediationRequestData, OIMInternalClient)}
	 * 
	 * @param itemTypeIds
	 *            - list of ids of provisioned entitlements
	 * @param userId
	 *            - id of the user account to revoke from
	 * @param comments
	 *            - reviewer comments
	 * @param actorId
	 *            - actor id
	 * @return request id
	 * @throws RemediationException
	 *             if revocation fails
	 */
	String revokeEntitlements(List<Long> itemTypeIds, Long userId,
			String comments, Long actorId) throws RemediationException;

	/**
	 * Revoke single entitlement. {@link #processRevokeRequest(RemediationRequestData, OIMInternalClient)}
	 * 
	 * @param itemTypeId
	 *            - id of the provisioned entitlement
	 * @param userId
	 *            - id of the user to revoke from.
	 * @param comments
	 *            - comments for reviewer
	 * @param actorId
	 *            - actor id
	 * @return request key
	 * @throws RemediationException
	 *             - if revocation fails.
	 */
	String revokeEntitlement(Long itemTypeId, Long userId, String comments,
			Long actorId) throws RemediationException;

	/**
	 * Revoke role {@link #processRevokeRequest(RemediationRequestData, OIMInternalClient)}
	 * 
	 * @param roleId
	 *            - roleId
	 * @param userId
	 *            - id of the user to revoke role from.
	 * @param comments
	 *            - reviewer comments
	 * @param actorId
	 *            - actor id
	 * @return string request id
	 * @throws RemediationException
	 *             - if revocation fails or if authorization fails
	 */
	String revokeRole(Long roleId, Long userId, String comments, Long actorId)
			throws RemediationException;

	/**
	 * Remove policies from role. Creates a new role version (copy with) without policies specified in list. This is basically "edit
	 * version" followed by "freeze version" with the modified data
	 * 
	 * @param roleKey
	 *            - id of the role
	 * @param policiesToRemove
	 *            - list of keys of policies to remove from role
	 * @throws RemediationException 
	 *             - if operation fails
	 */
	void removePoliciesFromRole(Long roleKey,
			List<Long> policiesToRemove) throws RemediationException;

	/**
	 * Remove attributes from policy. This is basically remove from policy followed by add to policy
	 * 
	 * @param policyId  - id of policy
	 * @param attrId - id of policy attribute
	 * @param textValue - text value of policy attribute to remove (exclusive with udfField)
	 * @param udfField - udf field of policy attribute to remove (exclusive with textValue)
	 * @throws RemediationException 
	 */
	void removePolicyAttributes(Long policyId, Long attrId, String textValue,
			String udfField) throws RemediationException;

	/**
	 * Process the revoke request and return process id
	 * 
	 * @param requestData {@link RemediationRequestData}
	 * @param client - {@link OIMInternalClient}
	 * @return String request id
	 * @throws RemediationException if revocation fails
	 */
	String processRevokeRequest(RemediationRequestData requestData, OIMInternalClient client) throws RemediationException;

	/**
	 * Get the administrator required to revoke, login and set legacy authentication
	 * @throws RemediationException 
	 */
	void beginLegacyAuthForRemediation() throws RemediationException;

	/**
	 * Logout and clear ThreadLocals
	 */
	void endLegacyAuthForRemediation();

}
