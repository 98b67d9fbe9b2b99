/*
 * Checks role grant events before they run and stops them with a ValidationFailedException. For
 * CREATE it rejects a single grant that already exists or is pending, the All Users role for the
 * login xelsysadm, users who are not active, and requested start or end dates outside a user's
 * account dates. For a single MODIFY it requires the grant to exist. For DELETE it blocks the All
 * Users role and grants protected by isOOTBRoleGrant or by data level 1, depending on the data
 * provider. Once every check passes, preProcessAudit stores the row versions of grants being
 * deleted in the inter-event data. An operation outside the supported set returns without any
 * check or audit.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleGrantValidationHandler implements ValidationHandler {

	/**
	 * Code attached when an unexpected, non-validation exception is turned into a validation
	 * failure.
	 */
	private static final String validationErrorCode = "IAM-3056106";

	// Supported grant operations for which validations will be performed
	private static Set<String> operationSuppored = new HashSet<String>();
	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> config) {
	}

	@Override
	public void validate(long processId, long eventId,
			Orchestration orchestration) {

		String METHOD_NAME = "validate";
		validate(METHOD_NAME, processId, eventId, orchestration);
		// Runs only when validate returns normally; a thrown validation failure skips this
		// logging.
		Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
	}

	@Override
	public void validate(long processId, long eventId,
			BulkOrchestration orchestration) {
		String METHOD_NAME = "validate (bulk)";
		validate(METHOD_NAME, processId, eventId, orchestration);
		Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
	}

	/**
	 * Shared body for single and bulk orchestrations; userKeys[i] and roleKeys[i] form the i-th
	 * grant throughout.
	 */
	public void validate(String METHOD_NAME,
			final long processId,
			final long eventId,
			final AbstractGenericOrchestration orchestration) {
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });
		// Used only as the value recorded by the end-of-method log.
		EventResult result = new EventResult();
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"relation type = " + relationType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"operation = " + operation);
			// always a role grant
			relationType = "RoleUser";

			if (!operationSuppored.contains(operation)) {
				// Unlike the post-process handler, an unsupported operation passes here silently,
				// with no audit data and no end log.
				return;
			}

			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();				
			RoleGrantActionHandler.loadKeys(userKeys, roleKeys, this
					.getClass().getName(), METHOD_NAME, orchestration);

			// All Users role key, compared against the requested role keys in both the CREATE and
			// the DELETE checks.
			final String allUsersKey = RoleManagerUtils.getAllUsersRoleKey();

			RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();

			if (operation.equalsIgnoreCase("CREATE")) {

				Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
				Set<Entity> users = RoleManagerUtils.getUserEntities(userKeys);
				// Duplicate and pending checks apply only when exactly one role key is present.
				// They read element 0 of each list and the first entity of each set; for example,
				// role R1 already granted to user U1 fails with IAM-3056133.
				if (roleKeys.size() == 1) {
					if (m_roleManagerInternal.isRoleGranted(roleKeys.get(0),
							userKeys.get(0), false)) {
						final String errCode = "IAM-3056133";
						final String roleDisplayName = RoleManagerUtils
								.getRoleDisplayName(roles.iterator().next());
						final String userDisplayName = RoleManagerUtils
								.getUserDisplayName(users.iterator().next());
						final Object[] errData = { roleDisplayName,
								userDisplayName };
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils
								.createValidationFailedException(errCode,
										errData);
					}
					if (m_roleManagerInternal.isPendingRoleGrant(
							roleKeys.get(0), userKeys.get(0))) {
						final String errCode = "IAM-3056167";
						final String roleDisplayName = RoleManagerUtils
								.getRoleDisplayName(roles.iterator().next());
						final String userDisplayName = RoleManagerUtils
								.getUserDisplayName(users.iterator().next());
						final Object[] errData = { roleDisplayName,
								userDisplayName };
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils
								.createValidationFailedException(errCode,
										errData);
					}

				}

				String userLogin = null;
				String userDisplayName = null;
				// For each grant pair, the matching user entity supplies the login and display
				// name used by the All Users check.
				for (int i = 0; i < userKeys.size(); i++) {
					final String roleKey = roleKeys.get(i);
					final String userKey = userKeys.get(i);
					for (Entity user : users) {
						if (user.getID().equals(userKey)) {
							userLogin = (String) user
									.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN
											.getId());
							userDisplayName = LocaleUtil
									.getStringValue(user
											.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME
													.getId()));
							break;
						}
					}
					// check if role to be granted is All Users & user is
					// xelsysadm
					if (userLogin != null
							&& userLogin
									.equalsIgnoreCase("xelsysadm")
							&& roleKey.equals(allUsersKey)) {
						final String errCode = "IAM-3056152";
						final Object[] errData = { "All Users",
								userDisplayName };
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils
								.createValidationFailedException(errCode,
										errData);
					}

				}

				List<String> disabledDeleteUsersLogin = new ArrayList<String>();
				List<String> accntDateUsersLogin = new ArrayList<String>();

				String status = null;
				userLogin = null;

				HashMap<String, Object> params = RoleManagerUtils
						.getParameters(orchestration);
				// Optional requested grant dates; when a date is absent it is null and its
				// comparison below is skipped.
				Date startDate = (Date) params
						.get("startDate");
				Date endDate = (Date) params
						.get("endDate");
				Date acctStartDate = null;
				Date acctEndDate = null;

				for (Entity user : users) {
					status = (String) user
							.getAttribute(UserManagerConstants.AttributeName.STATUS
									.getId());
					userLogin = (String) user
							.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN
									.getId());
					acctStartDate = (Date) user
							.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_START_DATE
									.getId());
					acctEndDate = (Date) user
							.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_END_DATE
									.getId());
					// Any status other than the active value, including a null status, marks the
					// user as disabled or deleted.
					if (!UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE
							.getId().equals(status)) {
						disabledDeleteUsersLogin.add(userLogin);
					}
					// check for accnt-date filters
					if ((startDate != null && acctStartDate != null && startDate
							.before(acctStartDate))
							|| (endDate != null && acctEndDate != null && endDate
									.after(acctEndDate)))
						accntDateUsersLogin.add(userLogin);

				}
				// Inactive users are checked first, so a user who fails both checks is reported
				// here. The error carries the first role name collected and every offending login.
				if (disabledDeleteUsersLogin.size() > 0
						&& roleKeys.size() > 0) {

					List<String> roleNames = new ArrayList<String>();
					String roleName = null;
					for (Entity role : roles) {
						roleName = LocaleUtil
								.getStringValue(role
										.getAttribute(RoleManagerConstants.RoleAttributeName.NAME
												.getId()));
						roleNames.add(roleName);
					}

					final String errCode = "IAM-3056142";
					final Object[] errData = { roleNames.get(0),
							disabledDeleteUsersLogin };
					RoleManagerUtils.logger(Level.SEVERE, this.getClass()
							.getName(), METHOD_NAME, errCode, errData);
					throw RoleManagerUtils.createValidationFailedException(
							errCode, errData);

				}

				if (accntDateUsersLogin.size() > 0 && roleKeys.size() > 0) {
					List<String> roleNames = new ArrayList<String>();
					String roleName = null;
					for (Entity role : roles) {
						roleName = LocaleUtil
								.getStringValue(role
										.getAttribute(RoleManagerConstants.RoleAttributeName.NAME
												.getId()));
						roleNames.add(roleName);
					}
					// Uses the same code as the inactive-user failure but lists the logins that
					// failed the date check.
					final String errCode = "IAM-3056142";
					final Object[] errData = { roleNames.get(0),
							accntDateUsersLogin };
					RoleManagerUtils.logger(Level.SEVERE, this.getClass()
							.getName(), METHOD_NAME, errCode, errData);
					throw RoleManagerUtils.createValidationFailedException(
							errCode, errData);
				}

			} else if (operation.equalsIgnoreCase("MODIFY")) {
				// a single modify requires the role to be granted already
				if (orchestration instanceof Orchestration) {
					final String errCode = "IAM-3056134";
					// A single MODIFY of a grant that does not exist is rejected with IAM-3056134.
					if ((roleKeys.size() == 1)
							&& (!m_roleManagerInternal.isRoleGranted(
									roleKeys.get(0), userKeys.get(0), false))) {
						Set<Entity> roles = RoleManagerUtils
								.getRoleEntities(roleKeys);
						Set<Entity> users = RoleManagerUtils
								.getUserEntities(userKeys);
						final String roleDisplayName = RoleManagerUtils
								.getRoleDisplayName(roles.iterator().next());
						final String userDisplayName = RoleManagerUtils
								.getUserDisplayName(users.iterator().next());
						final Object[] errData = { roleDisplayName,
								userDisplayName };
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils
								.createValidationFailedException(errCode,
										errData);
					}
				}
			} else if (operation.equalsIgnoreCase("DELETE")) {
				// do not allow to delete OOTB roles like All Users
				for (String roleKey : roleKeys) {
					if (roleKey.equals(allUsersKey)) {
						final String errCode = "IAM-3056137";
						final Object[] errData = { "All Users" };
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils
								.createValidationFailedException(errCode,
										errData);
					}

				}
				// The data provider decides how a protected grant is recognized: through
				// isOOTBRoleGrant or through the grant's data level.
				if (Utils.isDBDataProvider()) {
					// OOTB role grants cannot be removed
					for (int i = 0; i < userKeys.size(); i++) {
						final String userKey = userKeys.get(i);
						final String roleKey = roleKeys.get(i);
						RoleGrant roleGrant = new RoleGrant(roleKey, userKey);
						// When a grant is protected, the role's display name is found by matching
						// the entity ID to roleKey; it stays null if no entity matches.
						if (RoleManagerUtils.isOOTBRoleGrant(roleGrant)) {
							final Set<Entity> roles = RoleManagerUtils
									.getRoleEntities(roleKeys);
							final String errCode = "IAM-3056137";
							String roleDisplayName = null;
							for (Entity role : roles) {
								if (role.getID().equals(roleKey)) {
									roleDisplayName = RoleManagerUtils
											.getRoleDisplayName(role);
									break;
								}
							}
							final Object[] errData = { roleDisplayName };
							RoleManagerUtils.logger(Level.SEVERE, this
									.getClass().getName(), METHOD_NAME,
									errCode, errData);
							throw RoleManagerUtils
									.createValidationFailedException(errCode,
											errData);

						}
					}
				} else {
					// Before deleting a role grant, get its data-level
					Relationship relation;
					for (int i = 0; i < userKeys.size(); i++) {
						final String userKey = userKeys.get(i);
						final String roleKey = roleKeys.get(i);

						relation = null;
						try {
							// A failure to read the grant details is rethrown and becomes a
							// validation failure with validationErrorCode in the outer catch.
							relation = m_roleManagerInternal.getRoleGrantDetails(
									roleKey, userKey, null);
						} catch (Exception ex) {
							// grant details unavailable, fail the validation
							throw ex;
						}

						final Set<Entity> roles = RoleManagerUtils
								.getRoleEntities(roleKeys);
						if (relation != null) {
							Long dataLevel = (Long) relation
									.getAttribute(RoleManagerConstants.RoleGrantAttributeName.DATA_LEVEL
											.getId());
							// The Long is compared through its string form, so only a data level
							// of exactly 1 blocks the delete.
							if (dataLevel != null
									&& dataLevel.toString().equals("1")) {
								final String errCode = "IAM-3056137";
								String roleDisplayName = null;
								for (Entity role : roles) {
									if (role.getID().equals(roleKey)) {
										roleDisplayName = RoleManagerUtils
												.getRoleDisplayName(role);
										break;
									}
								}
								final Object[] errData = { roleDisplayName };
								RoleManagerUtils.logger(Level.SEVERE, this
										.getClass().getName(), METHOD_NAME,
										errCode, errData);
								throw RoleManagerUtils
										.createValidationFailedException(
												errCode, errData);
							}
						}

					}
				}
			}

			// Reached only when every check above has passed, so a rejected event stores no audit
			// data.
			preProcessAudit(orchestration, userKeys, roleKeys);

		} catch (ValidationFailedException ex) {
			// Rethrown unchanged so that the specific codes raised above reach the caller instead
			// of being replaced by validationErrorCode.
			throw ex;
		} catch (Exception e) {
			RoleManagerUtils
					.logger(Level.SEVERE, this.getClass().getName(),
							METHOD_NAME, validationErrorCode, e);
			// Any other exception, such as a failed entity or grant lookup, is wrapped with the
			// generic validation code.
			throw RoleManagerUtils.createValidationFailedException(e,
					validationErrorCode);
		}
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result);

	}

	/**
	 * Hook that subclasses can override to stop row versions from being stored; this version
	 * returns true.
	 */
	public boolean addRowVersion() {
		return true;
	}

	/**
	 * Always ends by setting a non-null inter-event map on the orchestration. For DELETE it stores
	 * each grant's row version under roleKey + userKey + operation; for example, role "5" and user
	 * "7" give the key "57DELETE". MODIFY passes through the loop but stores nothing.
	 */
	public void preProcessAudit(AbstractGenericOrchestration orchestration,
			List<String> userKeys, List<String> roleKeys) {
		// get interEventData
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> ied = orchestration.getInterEventData();
		if (ied == null) {
			ied = new HashMap<String, Serializable>();
		}
		if (operation.equalsIgnoreCase("CREATE")) {
			// CREATE has no existing grants to record, so the map is stored unchanged.
			orchestration.setInterEventData(ied);
			return;
		}
		// store row versions of grants being deleted
		for (int i = 0; i < userKeys.size(); i++) {
			final String userKey = userKeys.get(i);
			final String roleKey = roleKeys.get(i);

			if (addRowVersion() && operation.equalsIgnoreCase("DELETE")) {
				ied.put(roleKey + userKey + operation,
						RoleManagerUtils.getRoleGrantRowVersion(roleKey, userKey));
			}
		}
		orchestration.setInterEventData(ied);
	}

}
