/*
 * Carries out the revocations recorded in a certification by turning each revoked item into a
 * remediation request or a direct removal. The public processCertificationRevokes loads the
 * certification and picks its configuration. If automatic deprovisioning is on, it hands off to
 * the private overload, which opens a legacy-auth internal client, dispatches on certification
 * type to the role, user, account and attribute-value revoke helpers, and closes the client in a
 * finally block. Each helper reports whether at least one request was issued; if any was, the
 * certification is marked as remediation requested and saved. Collaborators arrive through
 * setters, and those a path uses must be set before revokes run.
 */
package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.impl.CertificationServiceImpl;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.provisioning.util.CommonUtil;

/**
 * Because the class extends CertificationServiceImpl, several setters below forward to the
 * superclass before keeping their own copy.
 */
public class CertificationServiceInternalImpl extends
		CertificationServiceImpl implements CertificationServiceInternal {

	private static String CLASSNAME = CertificationServiceInternalImpl.class
			.getName();
	private Logger logger = SuperLogger.getLogger();

	/**
	 * Set through setIdcManager. It is used to load the certification, find revoked items and
	 * store the request ids that come back.
	 */
	private IDCManager idcManager;

	/**
	 * Consulted only when the certification carries no configuration of its own.
	 */
	private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

	/**
	 * Issues every revoke request and policy removal. A null request id from processRevokeRequest
	 * is treated as no request sent.
	 */
	private RemediationManager remediationManager;

	private UserCertificationManager userCertificationManager;

	private RoleCertificationManager roleCertificationManager;

	/**
	 * Used only to resolve application instance names for whole-account revokes.
	 */
	private ApplicationInstanceService applicationInstanceService;

	public CertificationServiceInternalImpl() {

	}

	/**
	 * Delegates unchanged to idcManager; no filtering or caching happens here.
	 */
	@Override
	public List<LastCertDecision> findLastCertificationDecisionsForUsers(
			List<Long> userKeys) {
		return idcManager.findLastCertificationDecisionsForUsers(userKeys);
	}

	/**
	 * Does nothing when no certification is found for the key. The configuration is taken from the
	 * certification, else from the administration service, else a default IDCConfiguration, and
	 * revokes run only when it enables automatic deprovisioning.
	 */
	@Override
	public void processCertificationRevokes(Long identityCertificationKey)
			throws RemediationException, CertificationEngineException {
		IdentityCertification certification = this.idcManager
				.loadCertification(identityCertificationKey);

		if (certification != null) {
			this.logger.fine(certification.getName() + " completed...");

			IDCConfiguration config = null;
			if (certification.getConfiguration() != null) {
				config = certification.getConfiguration();
			} else {
				config = certificationAdministrationServiceInternal
						.loadCertificationConfiguration();
			}

			// The default keeps the flag check below from hitting null; whether it enables
			// deprovisioning depends on IDCConfiguration's defaults.
			if (config == null) {
				config = new IDCConfiguration();
			}

			if (config.isAutomaticDeprovisioningEnabled()) {
				processCertificationRevokes(certification, config);
			}
		}
	}

	/**
	 * Runs the type-specific revokes under one legacy-auth internal client that is handed to every
	 * helper.
	 */
	private void processCertificationRevokes(
			IdentityCertification certification, IDCConfiguration config)
			throws RemediationException {

		logger.log(Level.FINE,
				"-----> Processing certification revokes for certification  "
						+ certification.getName());

		boolean remediationRequestSent = false;

		OIMInternalClient oimClientLocal = null;

		// A failure here is wrapped in RemediationException before the try block is entered, so
		// the finally below never runs for a client that was not opened.
		try {
			oimClientLocal = CommonUtil.beginLegacyAuth();
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Error when getting OIM Internal Client - ", e1);
			throw new RemediationException(e1);
		}

		try {
		/*
		 * Handle individual types of certifications
		 */
		switch (certification.getType()) {
		// Policy revokes and member removals are each gated by their own configuration flag and
		// run independently, so either alone can make the result true.
		case 12:

			boolean reqSent1 = false;

			boolean reqSent2 = false;

			// If the role policies or permissions need to be certified
			if (config.isCertifyRolePolicies()) {
				reqSent1 = revokeRoleEntitlements(certification, oimClientLocal);
			}

			// If User-Role assignments need to be certified
			if (config.isCertifyRoleMembers()) {
				reqSent2 = removeUsersFromRoles(certification, oimClientLocal);
			}

			remediationRequestSent = (reqSent1 || reqSent2);

			break;

		// An exception from revokeUserEntitlements below propagates out of this method, so
		// disableUsers and the status update are skipped for this certification.
		case 3:
			// If User-Role assignments need to be certified
			if (config.getCertifyUserRoles() != -1
					&& removeUsersFromRoles(certification, oimClientLocal)) {
				remediationRequestSent = true;
			}

			// Account revokes run whatever the role step returned; when getCertifyUserRoles is -1,
			// the short-circuit above skips removeUsersFromRoles entirely.
			if (revokeUserEntitlements(certification, oimClientLocal)) {
				remediationRequestSent = true;
			}

			// Should always disable the user if the certification is for user
			// and is revoked.
			disableUsers(certification, oimClientLocal);

			break;

		// Only account entitlements are revoked for this type: no role removal and no user
		// disabling.
		case 16:
			if (revokeUserEntitlements(certification, oimClientLocal)) {
				remediationRequestSent = true;
			}

			break;

		// Attribute-value revokes alone decide the result for this type.
		case 32:
			remediationRequestSent = (revokeAttributeValueEntitlements(
					certification, oimClientLocal));

			break;
		// Nothing is revoked, so remediationRequestSent stays false and the status is left
		// unchanged.
		default:
			this.logger.fine("Unknown certification type ---> "
					+ certification.getType());
			break;
		}

		// A certification whose revokes all failed or returned no request ids keeps its current
		// remediation status.
		if (remediationRequestSent) {
			setCertificationForRequestedRemediation(certification);
		}

		} finally {
		// Ends legacy auth for the current OIM user even when a revoke threw. Errors here are only
		// logged, so they never replace an exception already propagating.
		try {
			String loggedInUser = ContextManager.getOIMUser();
			CommonUtil.endLegacyAuth(oimClientLocal, loggedInUser);
			oimClientLocal = null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error when ending leagacy auth - ", e);
		}
		}

	}

	/**
	 * entityType says what entityId refers to; this class passes "User", "Role", "Account" or
	 * "Entitlement". A null requesterKey leaves the requester unset; otherwise it is stored as a
	 * decimal string, e.g. 42L becomes "42".
	 */
	private RemediationRequestData createRemediationRequestData(Long userId,
			Long entityId, String entityType,
			IdentityCertification identityCert, String appInstanceName,
			Long requesterKey, String comment) {
		RemediationRequestData requestData = new RemediationRequestData();
		requestData.setUserId(userId);
		requestData.setEntityKey(entityId);
		requestData.setEntityType(entityType);
		requestData.setCertificationName(identityCert.getName());
		requestData.setCertificationId(identityCert.getId());
		requestData.setAppInstanceName(appInstanceName);

		if (requesterKey != null) {
			requestData.setRequesterKey(requesterKey.toString());
		}

		requestData.setComments(comment);

		return requestData;
	}

	/**
	 * Files one "User" revoke request per revoked user, with the user's IAM id as both user and
	 * entity key. A failure is logged and the loop continues, and the outcome never feeds into
	 * remediationRequestSent.
	 */
	private void disableUsers(IdentityCertification identityCertification,
			OIMInternalClient oimClientLocal) {

		List<IDCUser> idcUsers = userCertificationManager
				.getIDCUsersByCertification(identityCertification.getId(),
						LINE_ITEM_REVOKED);

		if (idcUsers != null && idcUsers.size() > 0) {

			for (IDCUser idcUser : idcUsers) {
				// Re-checks the value the query was filtered on, so any user returned with another
				// value is skipped.
				if (LINE_ITEM_REVOKED.equals(idcUser.getWorksForMe())) {
					RemediationRequestData requestData = createRemediationRequestData(
							idcUser.getIamUserId(), idcUser.getIamUserId(),
							"User", identityCertification, null,
							idcUser.getLastReviewerId(),
							idcUser.getCertificationComments());
					try {
						remediationManager.processRevokeRequest(requestData,
								oimClientLocal);
					} catch (RemediationException re) {
						logger.log(Level.SEVERE,
								" Error disabling user  - : "
										+ idcUser.getUserName(), re);
					}
				}
			}
		}
	}

	/**
	 * Removes revoked policies from each role directly, then removes revoked policy attributes.
	 * Example: one role whose policy removal throws and which has no revoked attributes leaves
	 * revokeRequested true, rolePolicyRevokeRequestResult false and attributeRevokeResult true, so
	 * the method returns true.
	 */
	private boolean revokeRoleEntitlements(
			IdentityCertification identityCertification,
			OIMInternalClient oimClientLocal) {
		// Both flags start true, but the result is true only when some policy or attribute was
		// revoked.
		// attributeRevokeResult is reassigned for each role, so only the last role with revoked
		// attributes decides it.
		boolean revokeRequested = false;
		boolean rolePolicyRevokeRequestResult = true;
		boolean attributeRevokeResult = true;

		List<IDCRole> roles = this.roleCertificationManager
				.getIDCRolesByBatch(identityCertification.getId(), null, null,
						(SearchCriteria) null, false);

		if (roles != null && roles.size() > 0) {

			for (IDCRole role : roles) {

				List<Long> policyIds = new ArrayList<Long>();
				policyIds.clear();

				List<IDCPolicy> policies = this.roleCertificationManager
						.getPolicies(identityCertification.getId(),
								role.getId());

				if (policies != null && policies.size() > 0) {
					for (IDCPolicy policy : policies) {
						if (policy.getCertified() != null
								&& policy.getCertified().equals(
										STATUS_REVOKED)) {
							policyIds.add(policy.getIamPolicyId());
						}
					}
				}

				// policyIds holds every revoked policy of this role, whether or not the removal
				// below succeeds. It is passed on so that attributes of those policies are not
				// removed separately.
				if (policyIds.size() > 0) {
					revokeRequested = true;
					try {
						remediationManager.removePoliciesFromRole(
								role.getIAMRoleId(), policyIds);
					} catch (RemediationException re) {
						logger.log(Level.SEVERE, "Error removing policy - ", re);
						rolePolicyRevokeRequestResult = false;
					}
				}

				List<IDCPolicyAttributeWrapper> revokedPolicyAttributes = roleCertificationManager
						.getRevokedPolicyAttributes(
								identityCertification.getId(), role.getId());

				if (revokedPolicyAttributes != null
						&& revokedPolicyAttributes.size() > 0) {
					revokeRequested = true;
					attributeRevokeResult = revokePolicyAttribute(
							revokedPolicyAttributes, policyIds);
				}
			}
		}

		return revokeRequested
				&& (rolePolicyRevokeRequestResult || attributeRevokeResult);
	}

	/**
	 * Removes each attribute whose policy is not in revokedPolicyIds; null is treated as empty.
	 * Example: with revokedPolicyIds [7] and attributes on policies 7 and 9, only the attribute on
	 * 9 is removed. A failed removal is logged, makes the result false, and the loop goes on.
	 */
	private boolean revokePolicyAttribute(
			List<IDCPolicyAttributeWrapper> idcPolicyAttrWrappers,
			List<Long> revokedPolicyIds) {
		boolean result = true;

		if (revokedPolicyIds == null) {
			revokedPolicyIds = new ArrayList<Long>();
		}

		for (IDCPolicyAttributeWrapper idcPolicyAttrWrapper : idcPolicyAttrWrappers) {
			String attributeName = idcPolicyAttrWrapper.getAttributeName();
			String attributeValue = idcPolicyAttrWrapper.getAttributeValue();
			Long resourceObjectId = idcPolicyAttrWrapper.getResourceObjectId();
			Long iamPolicyId = idcPolicyAttrWrapper.getPolicyId();

			// Don't call the services api if the policy itself has been removed
			// from the role
			if (!revokedPolicyIds.contains(iamPolicyId)) {
				try {
					remediationManager.removePolicyAttributes(iamPolicyId,
							resourceObjectId, attributeName, attributeValue);
				} catch (RemediationException re) {
					logger.log(Level.SEVERE,
							" Error removing policy attribute - ", re);
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * For each attribute value with revoked users, loads that value with its users and files one
	 * "Entitlement" request per revoked user. The reviewer comes from the value and the comments
	 * from the user. A returned id is recorded against the endpoint user and makes the result
	 * true; a null id records nothing, and a failed request is logged while the remaining users
	 * continue.
	 */
	private boolean revokeAttributeValueEntitlements(
			IdentityCertification identityCertification,
			OIMInternalClient oimClientLocal) {

		boolean remediationRequestSent = false;
		boolean remediationFailed = false;
		// Get all the Attribute values for this certification that have revoked
		// Users
		List<Long> attributeValuesWithRevokes = this.idcManager
				.getEndpointAttrValueIdsByCertifiedStatus(
						identityCertification.getId(),
						STATUS_REVOKED);

		logger.log(Level.FINE,
				"-----> Attribute Values with Revokes "
						+ attributeValuesWithRevokes);
		// If there are any attribute with revoked values
		if (attributeValuesWithRevokes != null) {
			for (Long attributeValueId : attributeValuesWithRevokes) {

				IDCEndPointAttributeValue value = this.idcManager
						.loadAttributeValueWithRevokedUsers(
								identityCertification.getId(), attributeValueId);

				if (value != null) {
					for (IDCEndPointUser user : value.getUsers()) {

						String remediationRequestId = null; 

						// Only revoked users are revoked, each through its own
						// entitlement assignment.
						if (user.getCertified().intValue() == STATUS_REVOKED) {
							try {

								// Looked up per user, because each user holds the entitlement
								// through its own account.
								Long entAssignKey = idcManager
										.getEntitlementAssignmentKey(
												value.getIamAttributeValueId(),
												user.getIamUserId(),
												user.getAccount()
														.getIamAccountId());
								RemediationRequestData requestData = createRemediationRequestData(
										user.getIamUserId(),
										entAssignKey,
										"Entitlement",
										identityCertification,
										null,
										value.getLastReviewerId(),
										user.getCertificationComments());

								logger.log(Level.FINE,
										"-----> Revoking entitlement "
												+ entAssignKey
												+ "  for user with id "
												+ user.getIamUserId());

								remediationRequestId = remediationManager
										.processRevokeRequest(requestData,
												oimClientLocal);

								if (remediationRequestId != null) {
								idcManager.updateEndPointUserRemediationRequest(
										remediationRequestId,
										identityCertification.getId(),
										attributeValueId, user.getId(),
										user.getAccount().getId());

								remediationRequestSent = true;
								}

							} catch (RemediationException re) {
								logger.log(Level.SEVERE,
										"Error revoking entitlement - ", re);
								remediationFailed = true;
							}
						}
					}
				}
			}
		}

		return remediationRequestSent;

	}

	/**
	 * Groups the revoked user-role pairs by role, then files one "Role" request per user per role.
	 * Roles are HashMap keys, so the grouping follows IDCRole's equals and hashCode. Reviewer and
	 * comments come from the role entry, not the user. Returned ids are saved per certification,
	 * role and user; failures are logged and skipped.
	 */
	private boolean removeUsersFromRoles(
			IdentityCertification identityCertification,
			OIMInternalClient oimClientLocal) {

		boolean remediationRequestSent = false;

		List<IDCUser> listOfIdcUsers = this.idcManager
				.getIDCUsersByUserRoleStatus(identityCertification.getId(),
						STATUS_REVOKED);

		if (listOfIdcUsers != null && listOfIdcUsers.size() > 0) {

			logger.log(Level.FINE, "----> No of IDCUsers with Revokes "
					+ listOfIdcUsers.size());
			Map<IDCRole, List<IDCUser>> usersToRemoveMap = new HashMap<IDCRole, List<IDCUser>>();

			for (IDCUser gu : listOfIdcUsers) {

				List<IDCUserRole> guRoles = this.fetchRevokedRolesForUser(
						identityCertification.getId(), gu.getId());

				if (guRoles != null && guRoles.size() > 0) {
					for (IDCUserRole idcRole : guRoles) {
						// Re-checks the revoked status even though fetchRevokedRolesForUser
						// already filtered on it.
						if (idcRole.getCertified() != null
								&& idcRole.getCertified().equals(
										STATUS_REVOKED)) {
							List<IDCUser> usersToRemove = usersToRemoveMap
									.get(idcRole);
							if (usersToRemove == null) {
								usersToRemove = new ArrayList<IDCUser>();
								usersToRemoveMap.put(idcRole, usersToRemove);
							}
							usersToRemove.add(gu);
						}
					}
				}
			}

			Set<Map.Entry<IDCRole, List<IDCUser>>> entrySet = usersToRemoveMap
					.entrySet();

			for (Map.Entry<IDCRole, List<IDCUser>> entry : entrySet) {
				List<IDCUser> usersToRemove = entry.getValue();
				IDCRole role = entry.getKey();

				for (IDCUser gu : usersToRemove) {

					String requestId = null;

					RemediationRequestData requestData = createRemediationRequestData(
							gu.getIamUserId(), role.getIAMRoleId(), "Role",
							identityCertification, null, role.getLastReviewerId(), role.getCertificationComments());

					logger.fine("removing user:" + gu.getIamUserId()
							+ " from role:" + role.getIAMRoleId());

					try {
						requestId = remediationManager.processRevokeRequest(
								requestData, oimClientLocal);

						if (requestId != null) {
							this.idcManager
									.updateRemediatonRequestForCertUserRole(
											identityCertification.getId(),
											role.getId(), gu.getId(), requestId);

							remediationRequestSent = true;
						}
					} catch (RemediationException e) {

						logger.log(Level.SEVERE,
								" Error revoking user roles - ", e);
					}
				}
			}
		}
		
		return remediationRequestSent;
	}

	/**
	 * Builds a named-parameter filter for one user in one certification.
	 */
	private List<IDCUserRole> fetchRevokedRolesForUser(Long certificationId,
			Long userId) {

		// Limits the loaded user roles to the revoked ones.
		Integer certified = STATUS_REVOKED;

		// The keys go to loadBatchUserRoles exactly as spelled here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("certificationId", certificationId);
		params.put("userId", userId);
		params.put("certified", certified);

		return idcManager.loadBatchUserRoles(null, params);
	}

	/**
	 * For each user with account revokes, loads that user's revoked accounts and passes them to
	 * revokeAccountEntitlements. An exception from that call is not caught here, so the remaining
	 * users are not processed.
	 */
	private boolean revokeUserEntitlements(
			IdentityCertification identityCertification,
			OIMInternalClient oimClientLocal) throws RemediationException {

		boolean remediationRequestSent = false;

		List<IDCUser> listOfUsers = this.idcManager
				.getIDCUsersWithAccountRevokes(identityCertification.getId());

		if (listOfUsers != null && listOfUsers.size() > 0) {

			for (IDCUser user : listOfUsers) {
				logger.log(Level.FINE, "----> No of IDCUsers with Revokes "
						+ listOfUsers.size());
				List<IDCAccount> listOfAccounts = this.idcManager
						.loadUserAccountsWithRevokes(
								identityCertification.getId(), user.getId());

				// A null account list skips the user. An empty list still reaches
				// revokeAccountEntitlements but sends nothing.
				if (listOfAccounts != null) {
					logger.log(Level.FINE,
							"----> No of IDCUser Accounts with Revokes "
									+ listOfAccounts.size());

					if (revokeAccountEntitlements(
							identityCertification, user, listOfAccounts,
							oimClientLocal)) {
						remediationRequestSent = true;
					}
				}
				
				
			}
		}
		
		return remediationRequestSent;
	}

	/**
	 * A whole-account revoke sends one "Account" request that carries the application instance
	 * name. Otherwise each revoked attribute value gets its own "Entitlement" request. Returned
	 * ids are stored against the account or the attribute value respectively.
	 */
	private boolean revokeAccountEntitlements(
			IdentityCertification identityCertification, IDCUser user,
			List<IDCAccount> listOfAccounts, OIMInternalClient oimClientLocal)
			throws RemediationException {

		String appInstanceName = null;
		boolean remediationRequestSent = false;
		String accountRemediationRequestId = null;
		String acctAttrRemediationRequestId = null;

		// Caches instance names by id for this call, so accounts sharing an instance cost one
		// service lookup. An id whose lookup returns nothing is not cached and is looked up again.
		Map<Long, String> appInstanceIdNameMap = new HashMap<Long, String>();

		for (IDCAccount account : listOfAccounts) {
			
			// An account is handled if the whole account is revoked or it has revoked
			// attribute values. A whole-account revoke takes precedence, and its attribute values
			// are then not sent separately.
			if (account != null && account.getCertified() != null 
					&& 
					(account.getCertified().intValue() == STATUS_REVOKED ||
					account.hasRevokedAttributes())) {
				
				try {

					if (account.getCertified().intValue() == STATUS_REVOKED) {

						appInstanceName = appInstanceIdNameMap.get(account
								.getAppInstanceId());

						if (appInstanceName == null) {
							List<Long> appInstanceIds = new ArrayList<Long>();
							appInstanceIds.add(account.getAppInstanceId());

							List<ApplicationInstance> appInstances = this.applicationInstanceService
									.getApplicationInstancesByIds(appInstanceIds);

							// Only the first returned instance is read, since a single id was
							// requested.
							if (appInstances != null && appInstances.size() > 0) {
								appInstanceName = appInstances.get(0).getName();
								logger.log(Level.FINE,
										"----> App Instance Name "
												+ appInstanceName);
								appInstanceIdNameMap.put(
										account.getAppInstanceId(),
										appInstanceName);
							}

						}
						accountRemediationRequestId = null;

						RemediationRequestData requestData = createRemediationRequestData(
								user.getIamUserId(), account.getIamAccountId(),
								"Account", identityCertification,
								appInstanceName, account.getLastReviewerId(), account.getCertificationComments());

						accountRemediationRequestId = remediationManager
								.processRevokeRequest(requestData,
										oimClientLocal);

						if (accountRemediationRequestId != null) {
							this.idcManager
									.updateRemediatonRequestForCertUserAccount(
											identityCertification.getId(),
											account.getId(), user.getId(),
											accountRemediationRequestId);

							remediationRequestSent = true;
						}
					} else {

						// Only attributes that report a revoked value are walked, and within them
						// only values whose certified status is STATUS_REVOKED.
						for (IDCAttribute idcAttribute : account
								.getIDCAttributes().getAll()) {

							if (idcAttribute.hasAnyRevokedValue()) {
								
								for (IDCAttributeValue idcAttributeValue : idcAttribute
										.getIDCAttributeValues()) {
									
									if (idcAttributeValue.getCertified() != null && 
											idcAttributeValue.getCertified()
											.intValue() == STATUS_REVOKED) {
										
										acctAttrRemediationRequestId = null;

										RemediationRequestData requestData = createRemediationRequestData(
												user.getIamUserId(),
												idcAttributeValue
														.getIamAttributeValueId(),
												"Entitlement",
												identityCertification, null, idcAttributeValue.getLastReviewerId(), idcAttributeValue.getCertificationComments());

										acctAttrRemediationRequestId = remediationManager
												.processRevokeRequest(
														requestData,
														oimClientLocal);

										if (acctAttrRemediationRequestId != null) {
											this.idcManager
													.updateRemediatonRequestForCertUserAcctAttr(
															identityCertification
																	.getId(),
															account.getId(),
															idcAttributeValue
																	.getId(),
															user.getId(),
															acctAttrRemediationRequestId);

											remediationRequestSent = true;
										}
									}
								}
							}
						}
					}
				} catch (RemediationException re) {
					// The first failure is logged at FINE and rethrown, ending the loop over
					// accounts. Ids already stored stay recorded, but this method's return value
					// is lost.
					logger.log(Level.FINE, "Error revoking entitlements",
							re);
					throw re;
				}
			}
		}
		
		return remediationRequestSent;
	}

	/**
	 * Sets the remediation status to requested, stamps the current time as the update date, and
	 * persists the certification through idcManager.
	 */
	private void setCertificationForRequestedRemediation(
			IdentityCertification certification) {
		if (certification != null) {
			this.logger.fine("setting certification  ---> "
					+ certification.getName() + " in requested remediation....");
			certification
					.setRemediationStatus(REMEDIATION_STATUS_REQUESTED);
			certification.setUpdateDate(new Date());
			this.idcManager.updateCertification(certification);
		}
	}

	/**
	 * Forwards to the superclass and keeps a local copy, so the revoke helpers here and the
	 * inherited code hold the same manager.
	 */
	@Override
	public void setIdcManager(IDCManager idcManager) {
		super.setIdcManager(idcManager);
		this.idcManager = idcManager;
	}

	@Override
	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
		super.setCertificationAdministrationServiceInternal(certificationAdministrationServiceInternal);
		this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
	}

	/**
	 * Kept only in this class's field, which the revoke helpers read.
	 */
	@Override
	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}

	@Override
	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		super.setUserCertificationManager(userCertificationManager);
		this.userCertificationManager = userCertificationManager;
	}

	@Override
	public void setRoleCertificationManager(
			RoleCertificationManager roleCertificationManager) {
		super.setRoleCertificationManager(roleCertificationManager);
		this.roleCertificationManager = roleCertificationManager;
	}

	@Override
	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
	}
}
