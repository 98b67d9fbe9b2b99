package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.ScopeObligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

import org.apache.commons.collections.CollectionUtils;

public class RoleManagerImpl extends RoleManagerCommon implements
		RoleManager, Serializable {

	protected String CLASS_NAME;

	@Override
	public List<User> previewDynamicUserMembership(String roleKey,
			SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams) throws ValidationFailedException,
			AccessDeniedException, RoleMemberException {
		final String METHOD_NAME = "previewDynamicUserMembership";
		String targetEntity = "User";
		String targetRelationship = "RoleUser";
		List<User> users = new ArrayList<User>();
		SearchCriteria obligation = null;
		SearchCriteria activeUsers = null;
		boolean isFromRuleEngine = false;

		if (null != configParams
				&& configParams
						.containsKey("fromRuleEngine")) {
			isFromRuleEngine = true;
		}
		if (!isFromRuleEngine) {
			/* Check if we have retAttrs, if not add the default attrs */
			if (retAttrs == null || retAttrs.size() == 0) {
				retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);

			}
			/* Validate the return attributes and search attributes */
			try {
				RoleManagerUtils.validateSearchAttributes(null, retAttrs,
						configParams, "User", true,
						"RoleUser");
			} catch (Exception e) {
				String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
				RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
						errorCode, e);
				String message = LRB.DEFAULT.getString(errorCode);
				Serializable[] errorData = new String[] { roleKey };
				RoleMemberException rme = new RoleMemberException(e);
				rme.setErrorCode(errorCode);
				rme.setErrorData(errorData);
				rme.setErrorMessage(message);
				throw rme;
			}

			// If user key is not part of the retAttrs add it explicitly
			if (!retAttrs.contains("usr_key")) {
				retAttrs.add("usr_key");
			}

			/* Validate that role is existing or not */
			try {
				Utils.getEntityId("Role", roleKey, false);
			} catch (Exception e) {
				throw new RoleMemberException(e.getMessage(), e);
			}

			/* Validate rolemanager obligations contain the search permission */
			hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
			/* Validate attribute and organization obligations */
			obligation = hasAccessUserManager(retAttrs);
			if (retAttrs.isEmpty()) {
				RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, 0);
				return users;
			}
			/* Append the active user criteria */
			activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null);
			userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(
					userMembershipRule, "User");
			userMembershipRule = SearchRuleUtils.addSearchCriteria(
					userMembershipRule, activeUsers, SearchCriteria.Operator.AND);

			String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
			if (retAttrs.contains(pwdAttr)) {
				retAttrs.remove(pwdAttr);
			}

		}

		/* Fetching attribute to column mapping */
		Map<String, String> attributesAndColumnsMap = RoleManagerUtils
				.getAttributesAndColumnsMap(targetEntity);

		try {
			Previewable previewable = (Previewable) m_entityManager
					.getRelationCapability(targetRelationship, Previewable.class);
			Set<String> lookupablePhysicalAttrs = RoleManagerUtils
					.mapAttributes2Columns(targetEntity, retAttrs);
			/* Convert search rule into the physical column names search rule */
			userMembershipRule = SearchRuleUtils.convertSearchRule(
					userMembershipRule, attributesAndColumnsMap, targetEntity);
			
			List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();

			if (OIMEnv.isLDAPDataProvider()) {
				// Set the user membership rule to SUBTREE_SCOPE
				userMembershipRule
						.setSearchDepth(SearchRule.SearchDepth.SUBTREE_SCOPE);

				// Fetch available search bases
				List<String> availableSearchBases = SearchRuleUtils
						.getAvailableOrganizationsSearchBases(roleKey);

				// If no search bases are returned, add the user membership rule
				// to the list of rules provided no searchbase
				if (availableSearchBases.size() == 0) {
					userMembershipRules.add(userMembershipRule);
				} else {
					// For each available search base, add in scope search rule
					for (String availableSearchBase : availableSearchBases) {
						SearchRule newUserMembershipRules = new SearchRule(
								userMembershipRule.getFirstArgument(),
								userMembershipRule.getSecondArgument(),
								userMembershipRule.getOperator(),
								availableSearchBase,
								userMembershipRule.getSearchDepth());
						userMembershipRules.add(newUserMembershipRules);
					}
				}
			} else {
				userMembershipRules.add(userMembershipRule);
			}
			long minIndex = 1;
			long maxIndex = -1;
			Navigatable.SortOrder order = Navigatable.SortOrder.ASCENDING;
			String sortedby = "Display Name";
			if (configParams != null && configParams.size() > 0) {
				try {
					if (configParams
							.get("STARTROW") != null
							&& !configParams.get(
									"STARTROW")
									.toString().equals("")) {
						minIndex = RoleManagerUtils
								.extractLongFromObject(configParams
										.get("STARTROW"));
					}
					if (configParams
							.get("ENDROW") != null
							&& !configParams.get(
									"ENDROW")
									.toString().equals("")) {
						maxIndex = RoleManagerUtils
								.extractLongFromObject(configParams
										.get("ENDROW"));
					}
					if (configParams
							.get("SORTEDBY") != null
							&& !configParams.get(
									"SORTEDBY")
									.toString().equals("")) {
						sortedby = configParams.get(
								"SORTEDBY")
								.toString();
					}
					if (configParams
							.get("SORTORDER") != null
							&& !configParams
									.get("SORTORDER")
									.toString().equals("")) {
						if (configParams
								.get("SORTORDER") == Searchable.SortOrder.ASCENDING) {
							order = Navigatable.SortOrder.ASCENDING;
						} else if (configParams
								.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
							order = Navigatable.SortOrder.DESCENDING;
						}
					}
				} catch (Exception e) {
					if (RoleManagerUtils.isLoggable(Level.FINE)) {
						RoleManagerUtils
								.logger(Level.FINE,
										getClass().getName(),
										METHOD_NAME,
										"Error while setting search configuration parameters",
										e);
					}
					RoleManagerUtils
							.logger(Level.SEVERE,
									getClass().getName(),
									METHOD_NAME,
									"IAM-3051203",
									e.getMessage());
				}
			}
			/* Do the preview operation with the newly converted search rule */
			sortedby = RoleManagerUtils.mapAttribute2Column(targetEntity,
					sortedby);
			RelationshipNavigateResult result = previewable.navigatePreview(
					userMembershipRules, obligation, lookupablePhysicalAttrs,
					1, minIndex, maxIndex, sortedby, order);
			if (result.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = result.getReason();
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
				throw new RoleMemberException(e);
			}

			for (String key : result.getRelationList()) {
				HashMap<String, Object> logicalAttrs = null;
				if (!isFromRuleEngine) {
					HashMap<String, Object> physicalAttrs = (HashMap<String, Object>) result
							.getRelationData().get(key);
					logicalAttrs = RoleManagerUtils
							.mapColumns2Attributes(targetEntity, physicalAttrs);
				}
				users.add(new User(key, logicalAttrs));
			}

		} catch (Exception e) {
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, users.size());
		return users;
	}

	@Override
	public Map<String, List<User>> previewDynamicUserMembershipChanges(
			String roleKey, SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams)
			throws ValidationFailedException, AccessDeniedException,
			RoleMemberException, UserSearchException {

		if (retAttrs == null) {
			retAttrs = new HashSet<String>();
			retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		}

		Map<String, List<User>> result = new HashMap<String, List<User>>(2);

		RoleManagerInternal rmi = getRoleManagerInternal();

		Map<String, Object> sortParams = null;
		// Copy the config params and fetch all rows; paging is applied to the computed differences below.
		if (configParams != null) {
			sortParams = new HashMap<String, Object>(configParams);
			sortParams.put("STARTROW", 1);
			sortParams.put("ENDROW", -1L);
		}

		List<User> currentMembers = rmi.getDynamicRoleMembers(roleKey, retAttrs, sortParams);
		
		if (configParams != null) {
			sortParams.put("ENDROW", Integer.MAX_VALUE);
		}
		
		List<User> wouldBeMembers = rmi.previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, sortParams);

		List<String> currentMemberIds = new ArrayList<String>();
		for (User user : currentMembers) {
			currentMemberIds.add(user.getEntityId());
		}

		List<String> wouldBeMemberIds = new ArrayList<String>();
		for (User user : wouldBeMembers) {
			wouldBeMemberIds.add(user.getEntityId());
		}

		Collection<String> intersection = CollectionUtils.intersection(
				currentMemberIds, wouldBeMemberIds);

		Collection<String> addedIds = CollectionUtils.subtract(
				wouldBeMemberIds, intersection);
		Collection<String> removedIds = CollectionUtils.subtract(
				currentMemberIds, intersection);
		
		//If config params are passed, return the corresponding sublists.
		
		int start = 0;
		int end = addedIds.size();
		
		if(configParams != null){
			//Get start index
			start = getMinIndexFromConfigParams(start, configParams);
			//Get end index
			end = getMaxIndexFromConfigParams(end, configParams);

			//New interval may have only some of the elements in the current range
			if (end > addedIds.size()) {
				end = addedIds.size();
			}
		}
		
		addedIds = ((ArrayList<String>) addedIds).subList(Math.min(start, end), end);

		List<User> membersToAdd = new ArrayList<User>();
		for (User user : wouldBeMembers) {
			if (addedIds.contains(user.getEntityId())) {
				membersToAdd.add(user);
			}
		}

		end = removedIds.size();
		
		if (configParams != null) {
			end = getMaxIndexFromConfigParams(end, configParams);
		
			if (end > removedIds.size()) {
				end = removedIds.size();
			}
		}
		
		removedIds = ((ArrayList<String>) removedIds).subList(Math.min(start, end), end);
		
		List<User> membersToRemove = new ArrayList<User>();
		for (User user : currentMembers) {
			if (removedIds.contains(user.getEntityId())) {
				membersToRemove.add(user);
			}
		}

		//Place results into map:
		result.put("Would Be Added", membersToAdd);
		result.put("Would Be Removed", membersToRemove);

		return result;
	}

	private int getMinIndexFromConfigParams(int defaultValue,
			Map<String, Object> configParams) {
		int minIndex = defaultValue;
		if (configParams != null
				&& configParams.size() > 0
				&& configParams
						.get("STARTROW") != null
				&& !configParams
						.get("STARTROW")
						.toString().equals("")) {
			minIndex = (Integer) configParams
					.get("STARTROW");
		}
		if (minIndex > 0) {
			minIndex--; // decrement minindex by 1 for proper indexing
		}
		return minIndex;
	}

	private int getMaxIndexFromConfigParams(int defaultValue,
			Map<String, Object> configParams) {
		int maxIndex = defaultValue;
		if (configParams != null
				&& configParams.size() > 0
				&& configParams.get("ENDROW") != null
				&& !configParams
						.get("ENDROW").toString()
						.equals("")) {
			maxIndex = (Integer) configParams
					.get("ENDROW");
		}
		// Can't decrement maxIndex as it would return one less element than
		// required.
		return maxIndex;
	}

	private SearchCriteria hasAccessUserManager(Set<String> retAttrs)
			throws AccessDeniedException {
		EntityDefinition ed = null;
		// Fetching all the entity attributes in User Entity
		try {
			EntityManager m_entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			ed = m_entityMgr.getEntityDefinition("User");
		} catch (Exception e) {
		}
		Set<String> allEntityAttrs = ed.getAttributeNames();

		// Maintaining a list of attributes for which we have permission
		Set<String> allowedAttrs = new HashSet<String>();

		String loggedUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		AuthorizationService authzService = (AuthorizationService) Platform
				.getService(AuthorizationService.class);
		// Verify if the user has permission on the User Resource
		AuthorizationResult authzResult = authzService.hasAccess(
				loggedUserKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
		if (!authzResult.isAllowed()) {
			String message = LRB.DEFAULT
					.getString("IAM-3054126");
			__.LOGGER.logp(Level.FINE, this.getClass().getName(), "search",
					message);
			AccessDeniedException ade = new AccessDeniedException(message);
			ade.setErrorCode("IAM-3054126");
			throw ade;

		}

		// Get the attribute obligation and fetch the allowed attrs from
		// AttributeObligation
		AttributeObligation attributeObligation = (AttributeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId());
		if (attributeObligation != null) {
			// All attributes for which view search permission is required
			Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
			allowedAttrs = new HashSet<String>(
					attributeObligation.getAllowedAttributes(
							new ArrayList<String>(),
							new ArrayList<String>(lookupableAttrs)));
		} else {
			// Without an attribute obligation every entity attribute is allowed
			allowedAttrs.addAll(allEntityAttrs);
		}
		retAttrs.retainAll(allowedAttrs);

		// Gets the org scope and management scope searchcriteria and merges
		// them with OR
		ScopeObligation orgScopeObligation = (ScopeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
		SearchCriteria orgScopeCriteria = null;
		if (orgScopeObligation != null) {
			orgScopeCriteria = orgScopeObligation.getSearchCriteria();
		}
		ScopeObligation mgmtScopeObligation = (ScopeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.MANAGEMENT_SCOPE.getId());
		SearchCriteria mgmtScopeCriteria = null;
		if (mgmtScopeObligation != null) {
			mgmtScopeCriteria = mgmtScopeObligation.getSearchCriteria();
		}

		if (orgScopeCriteria != null && mgmtScopeCriteria != null) {
			SearchCriteria scopeCriteria = new SearchCriteria(orgScopeCriteria,
					mgmtScopeCriteria, SearchCriteria.Operator.OR);
			return scopeCriteria;
		} else if (mgmtScopeCriteria != null) {
			return mgmtScopeCriteria;
		} else {
			return orgScopeCriteria;
		}

	}

	private OperationResult create(Role role, OIMService.Intent intent)
			throws RoleCreateException, AccessDeniedException,
			ValidationFailedException, RoleAlreadyExistsException {
		final String METHOD_NAME = "create";

		final String OPERATION = "CREATE";

		final String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		RequestData requestData = null;
		try {
			requestData = Utils.prepareRequestData(role, "Create Role");
		} catch (RequestServiceException rse) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
			RoleCreateException rce = new RoleCreateException(rse);
			rce.setErrorMessage(rse.getErrorMessage());
			rce.setErrorCode(rse.getErrorCode());
			rce.setErrorData(rse.getErrorData());
			throw rce;
		} catch (oracle.iam.platform.kernel.ValidationFailedException vfe) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
			ValidationFailedException exception = new ValidationFailedException(
					vfe.getMessage(), vfe, vfe.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
			throw exception;
		}
		String name = String.valueOf(role.getAttribute(RoleManagerConstants.ROLE_NAME));
		RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
				RoleManagerConstants.ErrorCodes.CREATE_PARAMS.getId(), role);
		OperationResult result = null;
		try {
			RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] {
							OPERATION, ENTITY, name });

			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { OPERATION, result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			oracle.iam.platform.kernel.ValidationFailedException ve = e;
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
			String errCode = ve.getErrorCode();
			if (errCode
					.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS
							.getId())
					|| errCode
							.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_HIERARCHY
									.getId())
					|| errCode
							.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_NAMESPACE
									.getId())) {
				throw new RoleAlreadyExistsException(e.getMessage(), e);
			} else {
				ValidationFailedException exception = new ValidationFailedException(
						e.getMessage(), e, e.getErrorCode());
				exception.setParameters(Utils.copyToStringArray(e
						.getErrorData()));
				throw exception;
			}
		} catch (OIMServiceException ose) {
			String code = ose.getErrorCode();

			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code)) {
				throw createAuthzException(
						PolicyConstants.RoleActions.CREATE.getId(), ose);
			} else if ("IAM-2040450".equals(code)) {
				RoleAlreadyExistsException raee = new RoleAlreadyExistsException(
						ose.getMessage(), ose);
				raee.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId());
				raee.setErrorMessage(ose.getErrorMessage());
				raee.setErrorData(ose.getErrorData());
				throw raee;
			} else {
				RoleCreateException rce = new RoleCreateException(
						ose.getMessage(), ose);
				rce.setErrorMessage(ose.getErrorMessage());
				rce.setErrorCode(ose.getErrorCode());
				rce.setErrorData(ose.getErrorData());
				throw rce;
			}
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleCreateException(e.getMessage(), e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
				result.getOperationStatus());
		return result;
	}

}
