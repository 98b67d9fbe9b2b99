/*
 * Carries out the revoke named by a request's entity type and key by calling the matching platform
 * service. It also deletes policy form data and role policy rows directly through the inherited
 * JDBC template. processRevokeRequest picks one branch by an exact, case-sensitive type name. It
 * wraps every failure except its own RemediationException into a RemediationException that carries
 * the type and key. Each removal method issues one DELETE and wraps any failure the same way.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.dao.jpa.JdbcDao;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.provisioning.api.ProvisioningService;

/**
 * Carries out the revokes of a completed certification at once: a role grant through the role
 * service, an account or an entitlement grant through the provisioning service, a user who does
 * not work for the reviewer disabled through the kernel; the policies of roles (POG) and the form
 * data of policies (POF) are removed from their rows. The id handed back for a revoke is the key of
 * what was revoked.
 */
public class RemediationManagerImpl extends JdbcDao implements RemediationManager {

	private static final String CLASSNAME = RemediationManagerImpl.class.getName();

	@Override
	public String processRevokeRequest(RemediationRequestData requestData, OIMInternalClient oimClientLocal) throws RemediationException {
		final String METHODNAME = "processRevokeRequest";
		// The type selects the branch; a null or unknown type falls through to the last else and
		// fails.
		String type = requestData.getEntityType();
		Long key = requestData.getEntityKey();
		Log.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, type + " " + key + " of user " + requestData.getUserId() + " in certification "
				+ requestData.getCertificationName());
		try {
			if ("Role".equals(type)) {
				// The role service revokes a grant from a set of user ids, so the single user is
				// passed as a one-element set holding its id as text.
				Set<String> users = new HashSet<String>();
				users.add(String.valueOf(requestData.getUserId()));
				Platform.getService(RoleManager.class).revokeRoleGrant(String.valueOf(key), users);
			} else if ("Account".equals(type)) {
				Platform.getService(ProvisioningService.class).revoke(key);
			} else if ("Entitlement".equals(type)) {
				ProvisioningService provisioning = Platform.getService(ProvisioningService.class);
				// The entitlement instance is looked up by its key first, and that instance is
				// what gets revoked.
				provisioning.revokeEntitlement(provisioning.getEntitlementInstance(key));
			} else if ("User".equals(type)) {
				OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
				OrchestrationResult result = kernel.orchestrate(new Orchestration("DISABLE", true, new EntityOrchestration("User",
						String.valueOf(key))));
				// Only a FAILED status becomes an error, carrying the kernel's failure reason for
				// that process; any other status counts as done.
				if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
					throw new RemediationException("Disabling user " + key + " failed: " + kernel.getFailureReason(result.getProcessId()));
				}
			} else {
				throw new RemediationException("No revoke of " + type);
			}
		} catch (RemediationException e) {
			// Rethrown unchanged so the messages built above are not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Any other exception, checked or runtime, becomes a RemediationException with the
			// original as its cause.
			throw new RemediationException("Revoking " + type + " " + key + " failed", e);
		}
		// The answer is the revoked key as text, for example "1001" for key 1001, whatever the
		// type.
		return String.valueOf(key);
	}

	@Override
	public void removePolicyAttributes(Long iamPolicyId, Long resourceObjectId, String attributeName, String attributeValue)
			throws RemediationException {
		try {
			// Only rows that match the policy, the resource object, the field name and the value
			// are deleted, so the policy's other values for the same field stay.
			getJdbcTemplate().update("DELETE FROM POF WHERE POL_KEY = ? AND OBJ_KEY = ? AND POF_FIELD_NAME = ? AND POF_FIELD_VALUE = ?",
					iamPolicyId, resourceObjectId, attributeName, attributeValue);
		} catch (Exception e) {
			throw new RemediationException("Removing " + attributeName + " from policy " + iamPolicyId + " failed", e);
		}
	}

	@Override
	public void removePoliciesFromRole(Long roleId, List<Long> policyIds) throws RemediationException {
		// The role key binds first and the policy keys follow in list order, in the same order as
		// the placeholders of the statement below.
		List<Object> params = new ArrayList<Object>();
		params.add(roleId);
		params.addAll(policyIds);
		try {
			// The IN list text comes from DaoUtils.getQuestionMarks for policyIds, and the bound
			// values after the role key must line up with it.
			getJdbcTemplate().update("DELETE FROM POG WHERE UGP_KEY = ? AND POL_KEY IN (" + DaoUtils.getQuestionMarks(policyIds) + ")",
					params.toArray());
		} catch (Exception e) {
			throw new RemediationException("Removing policies " + policyIds + " from role " + roleId + " failed", e);
		}
	}
}
