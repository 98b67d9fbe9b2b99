/*
 * Provides static helpers for user management: reading a user's resources and roles through the
 * tc* operations interfaces and reshaping their result sets into maps, finding users through the
 * EntityManager and turning entities into Identity objects with encrypted attributes decrypted,
 * building display names from name attributes, checking managers, and flushing user cache entries.
 * Lookups run from findUser to findEntity and the EntityManager, then through getUserFromEntity,
 * which asks ConfigManagerInternal for each attribute's definition. Two static maps, filled once
 * in the static initializers, decide which result-set columns reach the resource and role maps.
 * Service failures are logged and rethrown as the user-management exception types, with a
 * resource-bundle message, an error code and parameters.
 */
package oracle.iam.identity.usermgmt.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import oracle.i18n.text.OraPersonName;
import oracle.i18n.text.OraPersonNameFormat;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchGroupException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.AccessUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

/**
 * Utility class for User Management.
 */
public class UserMgrUtil {

	/**
	 * Cache handle taken when the class loads; updateStatusInCache, flushUserCaches and
	 * flushCacheOfUser each call Cache.getInstance() themselves instead of using it.
	 */
	private static Cache cache = Cache.getInstance();

	/**
	 * Column filter for getResources: a column is copied into a resource map, under its mapped
	 * key, only when its mapped value is non-empty, so columns mapped to "" are dropped.
	 */
	private static HashMap<String, String> m_resourceKeyMap;

	/**
	 * Maps role result-set columns to the short keys of the maps getGroupDetails returns, e.g.
	 * "Groups.Key" becomes "groupkey".
	 */
	private static HashMap<String, String> m_groupKeyMap;

	static {
		// Most columns map to themselves; those mapped to "", such as the update date, process
		// status and form keys and names, are columns getResources leaves out of each resource
		// map.
		m_resourceKeyMap = new HashMap<String, String>();

		m_resourceKeyMap.put("Users-Object Instance For User.Key", "Users-Object Instance For User.Key");
		m_resourceKeyMap.put("Users-Object Instance For User.Offlined Date", "Users-Object Instance For User.Offlined Date");
		m_resourceKeyMap.put("Users-Object Instance For User.Offlined Action", "Users-Object Instance For User.Offlined Action");
		m_resourceKeyMap.put("Object Instance.Key", "Object Instance.Key");
		m_resourceKeyMap.put("Object Instance.Status", "Object Instance.Status");
		m_resourceKeyMap.put("Objects.Key", "Objects.Key");
		m_resourceKeyMap.put("Objects.Name", "Objects.Name");
		m_resourceKeyMap.put("Objects.Type", "Objects.Type");
		m_resourceKeyMap.put("Process Instance.Key", "Process Instance.Key");
		m_resourceKeyMap.put("Process Instance.Create", "Process Instance.Create");
		m_resourceKeyMap.put("Process Instance.Update Date", "");
		m_resourceKeyMap.put("Process Instance.Status", "");
		m_resourceKeyMap.put("Process Instance.Descriptive Data", "Process Instance.Descriptive Data");
		m_resourceKeyMap.put("Process Instance.Tasks Archived", "Process Instance.Tasks Archived");
		m_resourceKeyMap.put("Objects.Object Status.Status", "Objects.Object Status.Status");
		m_resourceKeyMap.put("Objects.Object Form Key", "");
		m_resourceKeyMap.put("Object Instance.Object Form Entries", "");
		m_resourceKeyMap.put("Objects.Object Form Name", "");
		m_resourceKeyMap.put("Process.Process Definition.Process Form Key", "");
		m_resourceKeyMap.put("Process Instance.Process Form Entries", "");
		m_resourceKeyMap.put("Process.Process Definition.Process Form Name", "Process.Process Definition.Process Form Name");

		m_resourceKeyMap.put("Users-Object Instance For User.Service Account Flag", "Users-Object Instance For User.Service Account Flag");

		m_resourceKeyMap.put("REQUEST_KEY", "REQUEST_KEY");
	}

	static {
		// The "Membership Type" entry maps to "", but getGroupDetails writes membership type under
		// the literal key "Membership Type" rather than through this map.
		m_groupKeyMap = new HashMap<String, String>();

		m_groupKeyMap.put("Groups.Key", "groupkey");
		m_groupKeyMap.put("Groups.Group Name", "groupname");
		m_groupKeyMap.put("Groups.Note", "groupnote");
		m_groupKeyMap.put("Membership Type", "");
		m_groupKeyMap.put("Groups.Creation Date", "groupcreationdate");
		m_groupKeyMap.put("Groups-Users.Creation Date", "groupusercreationdate");

	}

	/**
	 * Checks that the caller may perform VIEW_RESOURCE on users, turns the string keys into longs
	 * and asks the user service for the available objects of those users, filtered by filterAttrs;
	 * any failure in the try, including a non-numeric key, is logged and wrapped as
	 * UserManagerException IAM-3051206.
	 */
	private static List<HashMap<String, Object>> getAvailableResources(ArrayList<String> userKeys, HashMap<String, String> filterAttrs) throws AccessDeniedException, UserManagerException {
		Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getAvailableResources", new Object[] { userKeys, filterAttrs });

		// The caller name stays null when no OIM user is in context, and the access check then
		// receives null.
		String loggedUser = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUser = ContextManager.getOIMUser().toString();
		}

		// A denied check raises AccessDeniedException whose error data is the caller name and the
		// operation, used both to format the message and as its data.
		if (!AccessUtils.checkOperationAccess(loggedUser, "USER", "VIEW_RESOURCE")) {
			Object[] errorData = { loggedUser, "VIEW_RESOURCE" };
			AccessDeniedException adex = new AccessDeniedException(LRB.DEFAULT.getString("IAM-3050014", errorData));
			adex.setErrorCode("IAM-3050014");
			adex.setErrorData(errorData);
			throw adex;
		}

		try {
			tcUserOperationsIntf moUserUtility = (tcUserOperationsIntf) Platform.getService(tcUserOperationsIntf.class);
			// Long.parseLong throws NumberFormatException for a non-numeric key; the catch-all
			// below turns that into UserManagerException.
			long[] keys = new long[userKeys.size()];
			for (int i = 0; i < userKeys.size(); i++) {
				keys[i] = Long.parseLong(userKeys.get(i));
			}

			tcResultSet resultSet = moUserUtility.getAvailableObjects(keys, filterAttrs);

			int rowCount = resultSet.getRowCount();

			resultSet.getColumnNames();

			for (int i = 0; i < rowCount; i++) {
				resultSet.goToRow(i);
			}

		}

		catch (Exception e) {

			// The stack trace is logged only when FINE is enabled; the SEVERE entry carries just
			// the exception message.
			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getAvailableResources", "Error while fetching resource details for a user", e);
			}
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getAvailableResources", "IAM-3051207", e.getMessage());

			UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3051206"));
			ume.setErrorCode("IAM-3051206");
			throw ume;
		}
		return null;

	}

	/**
	 * Returns one map per resource object held by the user, keyed by the columns that
	 * m_resourceKeyMap lets through, with the status replaced when an offline action is queued. A
	 * user with no rows gives an empty list; a non-numeric key or any service error is logged and
	 * becomes UserManagerException IAM-3051206.
	 */
	public static List<HashMap<String, Object>> getResources(String userKey) throws AccessDeniedException, UserManagerException {
		Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", new Object[] { userKey });

		String loggedUser = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUser = ContextManager.getOIMUser().toString();
		}
		String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

		List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();

		try {
			tcUserOperationsIntf moUserUtility = (tcUserOperationsIntf) Platform.getService(tcUserOperationsIntf.class);
			// Parsing happens inside the try, so a malformed key is reported through the same
			// UserManagerException as a service error.
			tcResultSet resultSet = moUserUtility.getObjects(Long.parseLong(userKey));

			int rowCount = resultSet.getRowCount();
			String[] columnNames = resultSet.getColumnNames();
			// Rows are read in result-set order, so the returned list keeps the order the user
			// service gave.
			for (int i = 0; i < rowCount; i++) {
				resultSet.goToRow(i);
				HashMap<String, Object> resource = new HashMap<String, Object>();
				for (int j = 0; j < columnNames.length; j++) {
					// A column absent from the map (null) or mapped to "" is skipped, so only
					// listed columns reach the resource map.
					String key = m_resourceKeyMap.get(columnNames[j]);
					if (key == null || key.equals("")) {
						continue;
					}
					String value = resultSet.getStringValue(columnNames[j]);
					// A missing archived-tasks count is stored as "0", so this entry never holds
					// null or "".
					if (key.equals("Process Instance.Tasks Archived")) {
						if (value == null || value.equals("")) {
							value = "0";
						}
					}
					resource.put(key, value);
				}

				// A non-empty offlined date means an action for this resource waits in the offline
				// queue; the queued action replaces the status, e.g. action "enable" yields
				// "enable_in_queue". Any other action, or a null one, keeps the fetched status.
				if (resource.containsKey("Users-Object Instance For User.Offlined Date")) {
					String offlinedDate = (String) resource.get("Users-Object Instance For User.Offlined Date");
					if (offlinedDate != null && !offlinedDate.equals("")) {
						String offlinedAction = (String) resource.get("Users-Object Instance For User.Offlined Action");
						if (offlinedAction != null && offlinedAction.equals("provision")) {
							// prov in pending queue
							resource.put("Objects.Object Status.Status", "provisioning_in_queue");
						} else if (offlinedAction != null && offlinedAction.equals("enable")) {
							// en in pending queue
							resource.put("Objects.Object Status.Status", "enable_in_queue");
						} else if (offlinedAction != null && offlinedAction.equals("disable")) {
							// dis in pending queue
							resource.put("Objects.Object Status.Status", "disable_in_queue");
						} else if (offlinedAction != null && offlinedAction.equals("revoke")) {
							// revoke in pending queue
							resource.put("Objects.Object Status.Status", "revoke_in_queue");
						}
					}
				}
				// Every row is added, including rows whose map ended up empty.
				resources.add(resource);
			}
		} catch (Exception e) {

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "Error while fetching resource details for a user", e);
			}
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "IAM-3051207", e.getMessage());

			UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3051206"));
			ume.setErrorCode("IAM-3051206");
			throw ume;
		}
		return resources;

	}

	/**
	 * For each action, asks the provisioning service which resource instances of the given users
	 * it applies to, and records true when resourceInstanceKey is among them, false otherwise.
	 * E.g. actions {"enable","revoke"} with the instance listed only for enable give {enable=true,
	 * revoke=false}. Instance keys are compared ignoring case; any failure is logged and rethrown
	 * as UserManagerException.
	 */
	public static Map<String, Object> getPermissionsforSelectedResource(String[] userKeys, String resourceInstanceKey, String[] actionsArray) throws UserManagerException {

		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", new Object[] { userKeys });
		}

		Map<String, Object> permissionsForActionsMap = new HashMap<String, Object>();
		try {
			tcProvisioningOperationsIntf moUserUtility = (tcProvisioningOperationsIntf) Platform.getService(tcProvisioningOperationsIntf.class);

			List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
			for (String actionType : actionsArray) {
				tcResultSet resourceResultset = moUserUtility.findObjects(actionType, userKeys, "U", new String[0], new String[0], new HashMap(),
						true);
				// Each action's result replaces the list of the previous action, so each action is
				// judged only on its own rows.
				resources = getResourcesFromResultSet(resourceResultset);
				for (HashMap<String, Object> resource : resources) {
					// A match writes true; later non-matching rows never reset it, since false is
					// written only below and only when no entry exists yet.
					if ((resource.containsKey("Users-Object Instance For User.Key"))
							&& (resource.get("Users-Object Instance For User.Key").toString().equalsIgnoreCase(resourceInstanceKey)))

					{
						permissionsForActionsMap.put(actionType, true);
					}

				}

				// Every requested action ends with an entry, so a caller can read a Boolean for
				// each one without a null check.
				if (!permissionsForActionsMap.containsKey(actionType)) {
					permissionsForActionsMap.put(actionType, false);
				}
			}
			return permissionsForActionsMap;
		} catch (Exception e) {

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "Error while fetching resource details for a user", e);
			}
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "IAM-3051207", e.getMessage());

			// Unlike getResources, this exception gets no error code, only the resolved message.
			throw new UserManagerException(LRB.DEFAULT.getString("IAM-3051206"));
		}

	}

	/**
	 * Copies every row of the result set into a map keyed by the raw column names, with no
	 * filtering by m_resourceKeyMap. The creation column is stored as a Timestamp and every other
	 * column as a string; rows keep result-set order. Column errors propagate to the caller.
	 */
	private static List<HashMap<String, Object>> getResourcesFromResultSet(tcResultSet resourceResultset) throws tcAPIException, tcColumnNotFoundException {
		List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
		int rowCount = resourceResultset.getRowCount();
		String[] columnNames = resourceResultset.getColumnNames();
		for (int i = 0; i < rowCount; i++) {
			resourceResultset.goToRow(i);
			HashMap<String, Object> resource = new HashMap<String, Object>();
			for (int index = 0; index < columnNames.length; ++index) {
				String key = columnNames[index];
				if (key == null || key.equals("")) {
					continue;
				}
				if (key.equalsIgnoreCase("Process Instance.Create")) {
					resource.put(key, resourceResultset.getTimestamp(columnNames[index]));
				} else if (key.equalsIgnoreCase("Users-Object Instance For User.Key")) {
					resource.put("Users-Object Instance For User.Key", resourceResultset.getStringValue(columnNames[index]));
				} else {
					resource.put(key, resourceResultset.getStringValue(columnNames[index]));
				}

			}

			resources.add(resource);
		}
		return resources;
	}

	/**
	 * Removes a role from the specified user.
	 * 
	 * @param userKey
	 *            - user key from which role should be removed
	 * @param roleKey
	 *            - role key to remove
	 * @throws NoSuchUserException
	 *             - exception occurred while finding the user specified
	 * @throws NoSuchGroupException
	 *             - exception occurred while finding the role specified
	 * @throws AccessDeniedException
	 *             - exception if current user does not have access to perform this operation
	 * @throws UserManagerException
	 *             - thrown for any other exception
	 */
	public static void removeRoleMembership(String userKey, String roleKey) throws NoSuchUserException, NoSuchGroupException, AccessDeniedException, UserManagerException {
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", new Object[] { userKey, roleKey });
		}

		String loggedUser = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUser = ContextManager.getOIMUser().toString();
		}
		tcGroupOperationsIntf moGroupUtility = (tcGroupOperationsIntf) Platform.getService(tcGroupOperationsIntf.class);
		// Both keys are parsed before the try, so a non-numeric key escapes as
		// NumberFormatException rather than one of the declared exceptions.
		long plGroupKey = Long.parseLong(roleKey);
		long plUserKey = Long.parseLong(userKey);
		try {
			moGroupUtility.removeMemberUser(plGroupKey, plUserKey);
		}
		// wrap exception
		catch (tcUserNotFoundException e) {
			// Each tc exception becomes a typed exception whose parameters are the numeric keys as
			// strings, with the cause of the caught exception attached, not the caught exception
			// itself.
			String message = LRB.DEFAULT.getString("IAM-3050006", new Object[] { new Long(plUserKey) });
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);

			NoSuchUserException exception = new NoSuchUserException(message, e.getCause(), "IAM-3050006");
			exception.setParameters(new String[] { Long.toString(plUserKey) });
			throw exception;
		} catch (tcGroupNotFoundException e) {
			String message = LRB.DEFAULT.getString("IAM-3052000", new Object[] { new Long(plGroupKey) });
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);

			NoSuchGroupException exception = new NoSuchGroupException(message, e.getCause(), "IAM-3052000");
			exception.setParameters(new String[] { Long.toString(plGroupKey) });
			throw exception;
		} catch (tcAPIException e) {
			// Any other API failure reports both keys, user first then role, in message and
			// parameters.
			String message = LRB.DEFAULT.getString("IAM-3052001", new Object[] { new Long(plUserKey), new Long(plGroupKey) });
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);

			UserManagerException ume = new UserManagerException(message, e.getCause());
			ume.setErrorCode("IAM-3052001");
			ume.setParameters(new String[] { Long.toString(plUserKey), Long.toString(plGroupKey) });
			throw ume;
		}
		Log.LOGGER.exiting("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership");
	}

	/**
	 * Gets the roles of the specified user. Returns an empty list, if there are no roles.
	 * 
	 * @param userKey
	 *            - the user key for which roles are required
	 * @return - a list of Roles (HashMap) of specified user
	 * @throws NoSuchUserException
	 *             - exception occurred while finding the user specified
	 * @throws NoSuchGroupException
	 *             - exception occurred while finding the role specified
	 * @throws UserManagerException
	 *             - thrown for any other exception
	 */
	public static List<HashMap<String, Object>> getGroupDetails(String userKey) throws NoSuchUserException, NoSuchGroupException, UserManagerException {
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", new Object[] { userKey });
		}

		String loggedUser = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUser = ContextManager.getOIMUser().toString();
		}

		// The key is parsed before the try, so a non-numeric key surfaces as
		// NumberFormatException.
		long uKey = Long.parseLong(userKey);
		List<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
		HashMap<Long, Long> userid = new HashMap<Long, Long>();
		tcUserOperationsIntf moUserUtility = (tcUserOperationsIntf) Platform.getService(tcUserOperationsIntf.class);
		tcGroupOperationsIntf moGroupUtility = (tcGroupOperationsIntf) Platform.getService(tcGroupOperationsIntf.class);

		try {
			// Each row yields a map with "groupkey", "groupname", "Membership Type" and, when
			// present, "groupusercreationdate" as a java.util.Date; no roles gives an empty list.
			tcResultSet resultSet = moUserUtility.getGroups(uKey);

			int rowCount = resultSet.getRowCount();
			String membershipType = null;
			for (int j = 0; j < rowCount; j++) {
				resultSet.goToRow(j);
				HashMap<String, Object> group = new HashMap<String, Object>();
				group.put(m_groupKeyMap.get("Groups.Key"), resultSet.getStringValue("Groups.Key"));
				group.put(m_groupKeyMap.get("Groups.Group Name"), resultSet.getStringValue("Groups.Group Name"));

				try {

					// Rows for indirect roles have no membership creation column; the
					// missing-column exception is caught so the row is still returned, only
					// without a date.
					Timestamp ts = resultSet.getTimestamp("Groups-Users.Creation Date");
					long milliSec = ts.getTime();
					Object value = new Date(milliSec);
					group.put(m_groupKeyMap.get("Groups-Users.Creation Date"), value);

				} catch (tcColumnNotFoundException e) {
					Log.LOGGER.logp(Level.FINE, "UserMgrUtil", "getGroupDetails", "The Groups-Users.Creation Date is not present as this is an indirect role");
				}

				// The group key is read again as a number to ask the group service whether the
				// user is a direct member.
				long groupKey = Long.parseLong(resultSet.getStringValue("Groups.Key"));

				// A role returned for the user whose direct-membership check is false is reported
				// as "Indirect Role".
				if (moGroupUtility.isUserGroupMember(groupKey, uKey)) {
					membershipType = "Direct Role";
				} else {
					membershipType = "Indirect Role";
				}

				group.put("Membership Type", membershipType);

				groups.add(group);
			}
		} catch (tcGroupNotFoundException e) {
			// The user key and the extracted text of the service message become the parameters of
			// IAM-3051210.
			NoSuchGroupException exception = new NoSuchGroupException(e.getMessage(), "IAM-3051210");
			exception.setParameters(new String[] { userKey, UserManagerUtils.extractErrorMessage(e.getMessage()) });
			throw exception;
		} catch (tcUserNotFoundException e) {
			NoSuchUserException exception = new NoSuchUserException(e.getMessage(), "IAM-3051211");
			exception.setParameters(new String[] { userKey });
			throw exception;
		} catch (tcAPIException e) {
			// This branch builds the exception with no message, carrying only the code and the
			// user key.
			UserManagerException ume = new UserManagerException();
			ume.setErrorCode("IAM-3051211");
			ume.setParameters(new String[] { userKey });
			throw ume;
		} catch (Exception e) {

			// Any remaining failure is logged, with the stack trace only at FINE, and wrapped as
			// IAM-3051211 with the user key.
			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.logp(Level.FINE, "UserMgrUtil", "getGroupDetails", "Error while fetching role details of a user", e);
			}
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", "IAM-3051210", new Object[] { userKey,
					e.getMessage() });

			String msg = LRB.DEFAULT.getString("IAM-3051211", new Object[] { userKey });
			UserManagerException ume = new UserManagerException(msg);
			ume.setErrorCode("IAM-3051211");
			ume.setParameters(new String[] { userKey });
			throw ume;
		}

		if (Log.LOGGER.isLoggable(Level.FINE))
			Log.LOGGER.exiting("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", groups);
		return groups;
	}

	/**
	 * Resolves a user by login or, when isUserLogin is false, by entity id through the
	 * two-argument overload. A login lookup upper-cases the id and searches for an exact "User
	 * Login" match, taking the first entity; a null or empty login, or no match, raises
	 * NoSuchUserException IAM-3050023.
	 */
	public static Entity findEntity(String id, Set<String> attrs, boolean isUserLogin) throws UserSearchException, NoSuchUserException, UserLookupException {
		if (isUserLogin) {
			if (id != null && !id.equals("")) {
				SearchCriteria filter = new SearchCriteria("User Login", id.toUpperCase(), SearchCriteria.Operator.EQUAL);
				// The two-argument findEntities asks for its default range sorted by login
				// ascending; only the first result is used.
				List<Entity> matchedUsers = findEntities(filter, attrs);
				Entity retEntity = null;
				if (matchedUsers.size() > 0) {
					retEntity = matchedUsers.get(0);
				}
				if (retEntity == null) {
					NoSuchUserException exception = new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050023", new Object[] { id }),
							"IAM-3050023");
					exception.setParameters(new String[] { id });
					throw exception;
				}
				return retEntity;
			} else {
				NoSuchUserException exception = new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050023", new Object[] { id }),
						"IAM-3050023");
				exception.setParameters(new String[] { id });
				throw exception;
			}
		} else {
			return findEntity(id, attrs);
		}
	}

	/**
	 * Fetches the User entity by id from the EntityManager. A ProviderException whose message is
	 * exactly "USER_NOT_FOUND", or a null result, becomes NoSuchUserException IAM-3050021; every
	 * other failure becomes UserLookupException IAM-3052200 with the cause attached.
	 */
	public static Entity findEntity(String id, Set<String> attrs) throws NoSuchUserException, UserLookupException {
		String entityType = "User";
		Entity entity = null;

		try {
			EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
			entity = entityMgr.findEntity(entityType, id, attrs);
		} catch (ProviderException pe) {
			if (pe.getMessage() != null && pe.getMessage().equals("USER_NOT_FOUND")) {
				String[] errData = { id };
				String msg = LRB.DEFAULT.getString("IAM-3050021", errData);
				String formattedMsg = UserManagerUtils.getErrorMessage(msg, "IAM-3050021", errData);
				NoSuchUserException exception = new NoSuchUserException(formattedMsg, "IAM-3050021");
				exception.setParameters(errData);
				throw exception;
			} else {
				String message = LRB.DEFAULT.getString("IAM-3052200", new Object[] { entityType, id });
				Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "lookup", message, pe);

				UserLookupException exception = new UserLookupException(message, pe, "IAM-3052200");
				exception.setParameters(new String[] { entityType, id });
				throw exception;
			}
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3052200", new Object[] { entityType, id });
			Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "lookup", message, e);

			UserLookupException exception = new UserLookupException(message, e, "IAM-3052200");
			exception.setParameters(new String[] { entityType, id });
			throw exception;
		}
		// A lookup that returns null without throwing is reported the same way as the provider's
		// not-found message.
		if (entity == null) {
			String[] errData = { id };
			String message = LRB.DEFAULT.getString("IAM-3050021", errData);
			String formattedMsg = UserManagerUtils.getErrorMessage(message, "IAM-3050021", errData);

			NoSuchUserException exception = new NoSuchUserException(formattedMsg, "IAM-3050021");
			exception.setParameters(errData);
			throw exception;
		}
		return entity;
	}

	/**
	 * Finds a user.
	 * 
	 * @param id
	 *            the unique identifier of the user to be found
	 * @param attrs
	 *            the attribute set to be used to return the attribute values of the found user
	 * @return the found user
	 * @exception NoSuchUserException
	 *                no such user found
	 * @exception UserLookupException
	 *                an error occurred
	 */
	public static Identity findUser(String id, Set<String> attrs) throws NoSuchUserException, UserLookupException {
		Entity entity = findEntity(id, attrs);
		Identity user = getUserFromEntity(entity, attrs);
		return user;
	}

	/**
	 * Finds a user.
	 * 
	 * @param id
	 *            the unique identifier of the user to be found
	 * @param attrs
	 *            the attribute set to be used to return the attribute values of the found user
	 * @return the found user
	 * @exception NoSuchUserException
	 *                no such user found
	 * @exception UserLookupException
	 *                an error occurred
	 */
	public static Identity findUser(String id, Set<String> attrs, boolean isUserLogin) throws NoSuchUserException, UserLookupException, UserSearchException {
		Entity entity = findEntity(id, attrs, isUserLogin);
		Identity user = getUserFromEntity(entity, attrs);
		return user;
	}

	/**
	 * Builds a User from an entity, copying each requested attribute, or every attribute defined
	 * for users when attrs is null. Attributes outside the foreign search set are looked up in the
	 * config service: multi-valued ones holding a single value are wrapped, and encrypted ones
	 * decrypted. An unknown attribute is copied as read; other per-attribute errors are logged as
	 * warnings and the value copied as it stood.
	 */
	public static Identity getUserFromEntity(Entity entity, Set<String> attrs) throws NoSuchUserException, UserLookupException {
		Identity user = null;
		try {
			ConfigManagerInternal configManager = (ConfigManagerInternal) Platform.getService(ConfigManagerInternal.class);
			Map<String, AttributeDefinition> attributes = configManager.getAttributes(Constants.Entity.USER);
			// summaryAttrs collects the foreign search attributes for users; those are copied
			// without looking up an attribute definition.
			Set<String> summaryAttrs = new HashSet<String>();
			Utils.insertForeignSearchAttrs(summaryAttrs, "User");
			// Only the local reference is replaced; the caller's set is not changed.
			if (attrs == null) {
				attrs = new HashSet<String>(attributes.keySet());
			}
			user = new User(entity.getID());
			for (String attrName : attrs) {
				Object value = entity.getAttribute(attrName);
				if (!summaryAttrs.contains(attrName)) {
					try {
						AttributeDefinition ad = configManager.getAttribute(Constants.Entity.USER, attrName);
						// E.g. a multi-valued attribute read as the plain string "x" becomes a
						// one-element set holding "x", so callers see IMultiValueData for it.
						if (ad.isMultiValued() && value != null && !(value instanceof IMultiValueData)) {
							IMultiValueData mvaValues = new MultiValueSet(1);
							mvaValues.add(value);
							value = mvaValues;
						}
						// Decryption runs after wrapping, so a wrapped encrypted value goes
						// through the multi-value branch of decryptSecretAttribute.
						value = decryptSecretAttribute(value, ad);
					} catch (NoSuchAttributeException ex2x) {
						/* ignore it */
					} catch (Exception e) {
						String message = LRB.DEFAULT.getString("IAM-3050145", new Object[] { attrName, entity.getID() });
						Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, e);
					}
				}
				user.setAttribute(attrName, value);
			}

		} catch (NoSuchEntityException e) {
			// Only calls outside the attribute loop, such as getAttributes, can reach these
			// handlers, because the loop catches every Exception itself.
			String message = LRB.DEFAULT.getString("IAM-3051017", new Object[] { Constants.Entity.USER });
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, e);
			throw new UserLookupException(message, e, "IAM-3051017");
		} catch (ConfigManagerException e) {
			String message = LRB.DEFAULT.getString("IAM-3051235");
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, e);
			throw new UserLookupException(message, e, "IAM-3051235");
		}
		// Always add the user key attribute in the result
		user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(),
				entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()));
		return user;
	}

	/**
	 * Uses the default sort: ascending by user login.
	 */
	public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs, long start, long end) throws UserSearchException {
		return findEntities(filter, attrs, start, end, UserManagerConstants.AttributeName.USER_LOGIN.getId(), Searchable.SortOrder.ASCENDING);
	}

	/** The rows start to end of the matching users' entities sorted by the attribute in the order given. */
	public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order) throws UserSearchException {
		String entityType = "User";
		// The empty default is replaced by whatever the entity manager returns; a failure throws
		// instead of returning it.
		List<Entity> entities = Collections.EMPTY_LIST;

		try {
			EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
			entities = entityMgr.findEntities(entityType, filter, attrs, start, end, sortAttrName, order);
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString(LRB.DEFAULT.getString("IAM-3052201", new Object[] { entityType }));
			// Search failures are logged at INFO and wrapped as UserSearchException IAM-3052201
			// with the entity type as parameter.
			Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "search", message, e);

			UserSearchException exception = new UserSearchException(message, e, "IAM-3052201");
			exception.setParameters(new String[] { entityType });
			throw exception;
		}
		return entities;
	}

	/**
	 * Finds entities matching the search criteria
	 * 
	 * @param filter
	 *            the filter expression representing the filter criteria for the users to be searched
	 * @param attrs
	 *            the attribute set to be used to return the attribute values of user
	 * @return the found users
	 * @exception UserSearchException
	 *                An error occurred
	 */
	public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs) throws UserSearchException {
		// The fixed bounds 1 and -1 are passed unchanged to the entity manager; these are the
		// bounds findEntity uses for login lookups.
		long start = 1;
		long end = -1;
		return findEntities(filter, attrs, start, end);
	}

	/**
	 * Finds users matching the search criteria
	 * 
	 * @param filter
	 *            the filter expression representing the filter criteria for the users to be searched
	 * @param attrs
	 *            the attribute set to be used to return the attribute values of users
	 * @param start
	 *            the index of the first user to be returned
	 * @param end
	 *            the index of the last user to be returned
	 * @return the found users
	 * @exception UserSearchException
	 *                An error occurred
	 */
	public static List<Identity> findUsers(SearchCriteria filter, Set<String> attrs, long start, long end) throws UserSearchException {
		// Uses the default sort: ascending by user login.
		return findUsers(filter, attrs, start, end, UserManagerConstants.AttributeName.USER_LOGIN.getId(), Searchable.SortOrder.ASCENDING);
	}

	/** The rows start to end of the matching users sorted by the attribute in the order given. */
	public static List<Identity> findUsers(SearchCriteria filter, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order) throws UserSearchException {
		// attrs is iterated directly, so it must not be null here; unlike getUserFromEntity there
		// is no multi-value wrapping and no skipping of foreign search attributes, only
		// decryption.
		List<Entity> entities = findEntities(filter, attrs, start, end, sortAttrName, order);
		// Sized to the entity count since each entity yields exactly one Identity, in search
		// order.
		List<Identity> users = new ArrayList<Identity>(entities.size());

		for (Entity entity : entities) {
			Identity user = new User(entity.getID());
			for (String attrName : attrs) {
				Object value = entity.getAttribute(attrName);
				try {
					// The config service and attribute definition are fetched once per attribute
					// per entity; a NoSuchAttributeException leaves the raw value in place.
					ConfigManagerInternal configManager = (ConfigManagerInternal) Platform.getService(ConfigManagerInternal.class);
					AttributeDefinition ad = configManager.getAttribute(Constants.Entity.USER, attrName);
					value = decryptSecretAttribute(value, ad);
				} catch (NoSuchAttributeException ex2x) {
					/* ignore it */
				} catch (Exception e) {
					String message = LRB.DEFAULT.getString("IAM-3050145", new Object[] { attrName, entity.getID() });
					Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUsers", message, e);
				}
				user.setAttribute(attrName, value);
			}
			// Always add the user key attribute in the result
			user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(),
					entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()));

			users.add(user);
		}
		return users;
	}

	/**
	 * Decrypts a value when its definition marks it encrypted and its display type is not SECRET;
	 * all other values are returned as given. A String is decrypted with the "DBSecretKey" key
	 * name; an IMultiValueData is rebuilt element by element into a new MultiValueSet, each
	 * element cast to String. Null and other types pass through; crypto failures propagate as
	 * tcCryptoException.
	 */
	public static Object decryptSecretAttribute(Object value, AttributeDefinition ad) throws tcCryptoException {
		boolean isSecret = Constants.Encryption.ENCRYPT.toString().equals(ad.getEncryption())
				&& !Constants.DisplayType.SECRET.toString().equals(ad.getDisplayType());
		if (isSecret && value != null && value instanceof String) {
			value = tcCryptoUtil.decrypt((String) value, "DBSecretKey");
		} else if (isSecret && value != null && value instanceof IMultiValueData) {
			IMultiValueData decyptedValues = new MultiValueSet();
			for (Object element : (IMultiValueData) value) {
				decyptedValues.add(tcCryptoUtil.decrypt((String) element, "DBSecretKey"));
			}
			value = decyptedValues;
		}
		return value;
	}

	/**
	 * Finds users matching the search criteria
	 * 
	 * @param filter
	 *            the filter expression representing the filter criteria for the users to be searched
	 * @param attrs
	 *            the attribute set to be used to return the attribute values of users
	 * @return the found users
	 * @exception UserSearchException
	 *                An error occurred
	 */
	public static List<Identity> findUsers(SearchCriteria filter, Set<String> attrs) throws UserSearchException {
		// Same bounds as the two-argument findEntities, with the default login sort.
		long start = 1;
		long end = -1;
		return findUsers(filter, attrs, start, end);
	}

	/**
	 * This method is for single field full name generation
	 * 
	 * @param firstName
	 * @param lastName
	 * @return FullName
	 */
	public static String generateSingleFullName(String firstName, String lastName) {
		// Formats the two names with OraPersonNameFormat using the JVM default locale; the
		// three-name overload instead uses the locale of LocaleUtil's default locale code, with
		// the same format id.
		OraPersonName name = new OraPersonName(firstName, lastName);
		OraPersonNameFormat formatter = OraPersonNameFormat.getInstance(2, Locale.getDefault());
		String formattedName = formatter.format(name);
		return formattedName;
	}

	/**
	 * Generates the base display name from a map of attribute values.
	 * 
	 * @param params
	 * @return the base display name, or null if none could be determined
	 * @throws LocaleOperationException
	 */
	@SuppressWarnings("unchecked")
	public static String generateDisplayName(Map<String, Object> params) throws LocaleOperationException {
		String METHOD_NAME;
		METHOD_NAME = "generateDisplayName";

		String baseValue = "base";
		Map<String, String> displayNameValueMap = new HashMap<String, String>();
		String displayName = null;

		displayNameValueMap = generateDisplayNameMap(params, null);

		if (null != displayNameValueMap && !displayNameValueMap.isEmpty() && displayNameValueMap.containsKey(baseValue)) {
			displayName = (String) displayNameValueMap.get(baseValue);
		}
		return displayName;
	}

	@SuppressWarnings({ "rawtypes" })
	public static Map<String, String> generateDisplayNameMap(Map<String, Object> params, Orchestration orchestration) throws LocaleOperationException {
		String METHOD_NAME = "generateDisplayNameMap";
		Object displayNameObject = null;
		final String firstNameKey = "First Name";
		final String middleNameKey = "Middle Name";
		final String lastNameKey = "Last Name";
		final String displayNameKey = "Display Name";
		String baseValue = "base";
		Map<String, String> displayNameValueMap = new HashMap<String, String>();
		Object displayName;
		// params must not be null; a missing "Display Name" leads straight to name generation.
		displayName = params.get(displayNameKey);

		if (null != displayName) {
			// A HashMap with a non-blank base becomes the result itself, so the returned map is
			// the caller's own object.
			if ((displayName instanceof HashMap) && ((Map) displayName).containsKey(baseValue) && (null != ((Map) displayName).get(baseValue))
					&& (!((Map) displayName).get(baseValue).toString().trim().equals(""))) {
				displayNameObject = displayName;
				displayNameValueMap = (Map<String, String>) displayName;
			}

			// A String value is trimmed into the base; a blank String still sets
			// displayNameObject, so the fallbacks below are skipped and the returned map is empty.
			if (displayName instanceof String) {
				displayNameObject = (String) displayName;
				// check if the string value is non blank
				if (!(displayNameObject.toString().trim().equals(""))) {
					displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
				}
			}
		}

		// Reached when no display name was given, or it is a map without a usable base.
		if (null == displayNameObject) {
			// Only a non-empty HashMap is searched for locale values; any other value goes
			// straight to name generation.
			if ((displayName != null) && (displayName instanceof HashMap) && (((Map) displayName).size() > 0)) {
				String localeCode = null;
				try {
					// A failure reading the default language is rethrown unchecked as
					// SuperRuntimeException, not as the declared LocaleOperationException.
					localeCode = LocaleUtil.getDefaultLanguage();
				} catch (LocaleOperationException e) {
					throw new SuperRuntimeException(e.getMessage(), e);
				}

				// When the default language has a value it becomes the base, and every non-blank
				// locale value is copied in trimmed, e.g. {en="Ann ", fr="Anne"} with default en
				// gives {base="Ann", en="Ann", fr="Anne"}; a blank default value leads on to name
				// generation.
				if (((((Map) displayName).containsKey(localeCode)) && (((Map) displayName).get(localeCode)) != null)) {
					// first check the default language if that exists
					displayNameObject = ((Map) displayName).get(localeCode);
					if ((null != displayNameObject) && (!(displayNameObject.toString().trim().equals("")))) {
						displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
					}
					Set keys = ((Map) displayName).keySet();
					Object value;
					for (Object key : keys) {
						value = ((Map) displayName).get(key);
						if ((null != value) && (!(value.toString().trim().equals("")))) {
							displayNameValueMap.put(key.toString(), value.toString().trim());
						}
					}
				}

				else {
					// With no default-language value, one non-blank locale value is picked at
					// random as the base, so the base may differ between calls with the same
					// input.
					HashMap<String, Object> nonNullmlsMap = new HashMap<String, Object>();
					ArrayList<String> keyList = new ArrayList<String>();
					Set keys = ((Map) displayName).keySet();
					Object value;
					for (Object key2 : keys) {
						value = ((Map) displayName).get(key2);
						if ((null != value) && (!(value.toString().trim().equals("")))) {
							nonNullmlsMap.put(key2.toString(), value.toString());
							keyList.add(key2.toString());
						}
					}

					// take a random non null displayName from possible locale values.
					int range = nonNullmlsMap.size();

					if (range > 0) {
						Random random = new Random();
						// nextInt(range) gives 0 to range-1, a valid index into keyList, which
						// holds exactly the keys of nonNullmlsMap; e.g. two non-blank locales give
						// index 0 or 1.
						int randomNumber = random.nextInt(range);
						String keyName = (String) keyList.get(randomNumber);
						displayNameObject = nonNullmlsMap.get(keyName);

						if ((null != displayNameObject) && (!(displayNameObject.toString().trim().equals("")))) {
							displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
							// also set all other non null values into the map
							Set keyset = ((Map) displayName).keySet();
							Object value2;
							for (Object key2 : keyset) {
								value2 = ((Map) displayName).get(key2);
								if ((null != value2) && (!(value2.toString().trim().equals("")))) {
									displayNameValueMap.put(key2.toString(), value2.toString().trim());
								}

							}
						}
					}
				}
			}

			// Name generation runs when no step above produced a non-blank base.
			if ((null == displayNameObject) || (displayNameObject.toString().trim().equals(""))) {
				Map<String, String> fNameValueMap = new HashMap<String, String>();
				Map<String, String> lNameValueMap = new HashMap<String, String>();
				Map<String, String> mNameValueMap = new HashMap<String, String>();
				String firstName = null;
				String middleName = null;
				String lastName = null;

				// Each name part may be a String or a HashMap whose "base" entry is used; any
				// other non-null type leaves that part null.
				if (!(params.get(firstNameKey) instanceof String) && (params.get(firstNameKey) != null)) {
					if ((params.get(firstNameKey)) instanceof HashMap) {

						fNameValueMap = (HashMap) params.get(firstNameKey);
						firstName = (String) fNameValueMap.get(baseValue);
					}
				} else {
					firstName = (String) params.get(firstNameKey);
				}

				if (!(params.get(middleNameKey) instanceof String) && (params.get(middleNameKey) != null)) {
					if ((params.get(middleNameKey)) instanceof HashMap) {
						mNameValueMap = (HashMap) params.get(middleNameKey);
						middleName = (String) mNameValueMap.get(baseValue);
					}
				} else {
					middleName = (String) params.get(middleNameKey);
				}

				if (!(params.get(lastNameKey) instanceof String) && (params.get(lastNameKey) != null)) {
					if ((params.get(lastNameKey)) instanceof HashMap) {
						lNameValueMap = (HashMap) params.get(lastNameKey);
						lastName = (String) lNameValueMap.get(baseValue);
					}
				} else {
					lastName = (String) params.get(lastNameKey);
				}

				String fullName;

				try {
					// Uses the three-name overload, which formats with the locale of the
					// configured default locale code.
					fullName = generateSingleFullName(firstName, middleName, lastName);
					displayNameObject = fullName;
					// Only a non-blank generated name sets the base and the flag; otherwise the
					// map comes back without a base and generateDisplayName yields null.
					if ((null != displayNameObject) && (!(displayNameObject.toString().trim().equals("")))) {
						displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
						// set auto generated flag to true in interEventData
						if (orchestration != null) {
							Utils.addToInterEventData(orchestration, "DisplayNameAutoGenerated",
									UserManagerConstants.AttributeValues.AUTO_GENERATED_TRUE.getId());
						}
					}
				} catch (LocaleOperationException e) {
					// A locale failure during formatting is logged as a warning and rethrown
					// unchanged.
					String message = LRB.DEFAULT.getString("IAM-3050091");
					Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", METHOD_NAME, message, e);
					throw e;
				}
			}
		}

		return displayNameValueMap;
	}

	/**
	 * Treats null, a map whose values are all null or blank, an empty IMultiValueData, and a value
	 * whose trimmed toString() is empty as empty. E.g. {en=" ", fr=null} is empty while {en=" ",
	 * fr="x"} is not; an empty map also counts as empty. The map loop stops at the first non-blank
	 * value.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean isAttrValueEmpty(Object valObject) {
		boolean isEmpty = true;

		if (valObject == null) {
			isEmpty = true;
		} else {

			if (valObject instanceof Map) {

				// check for blank string values of mlsvalues
				HashMap<String, Object> mlsMap = (HashMap<String, Object>) valObject;

				Iterator keyIterator = mlsMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String localeCode = (String) keyIterator.next();
					String value = (String) mlsMap.get(localeCode);
					if ((value == null) || (value.trim().isEmpty())) {

					} else {
						isEmpty = false;
						break;
					}
				}
			}

			else if (valObject instanceof IMultiValueData) {

				IMultiValueData data = (IMultiValueData) valObject;
				return data.isEmpty();
			} else {
				isEmpty = valObject.toString().trim().isEmpty();
			}
		}
		return isEmpty;
	}

	/**
	 * Returns false for null and true for any non-null value.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static boolean convertNullToEmpty(Object valObject) {
		boolean convertedToEmpty = true;
		if (valObject == null) {
			convertedToEmpty = false;
		}

		if (valObject != null) {
			if (valObject instanceof Map) {

				// check for null values in map
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mlsMap = (HashMap<String, Object>) valObject;
				for (String localeCode : mlsMap.keySet()) {
					String value = (String) mlsMap.get(localeCode);
					if (value == null) {
						value = "";
					}
				}
			}
		}

		return convertedToEmpty;
	}

	/**
	 * Forwards to UserManagerUtils.getErrorMessage, reordering the arguments to message, code,
	 * attrs.
	 */
	public static String getErrorMessage(String code, String message, String[] attrs) {
		return UserManagerUtils.getErrorMessage(message, code, attrs);
	}

	/**
	 * Checks uniqueness with no tenant restriction.
	 */
	public static Boolean checkUniqueAttrValue(Object attr, Object value) {
		return checkUniqueAttrValue(null, attr, value);
	}

	/**
	 * Returns TRUE when no non-deleted user, within the tenant if one is named, has the attribute
	 * equal to the value; FALSE otherwise, including when the search returns null. A value held
	 * only by deleted users counts as unique.
	 */
	public static Boolean checkUniqueAttrValue(String tenantName, Object attr, Object value) {
		UserSearch search = new UserSearch();
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());

		SearchCriteria sc = new SearchCriteria(attr, value, SearchCriteria.Operator.EQUAL);

		SearchCriteria deleteUserCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), SearchCriteria.Operator.NOT_EQUAL);

		// Criteria nest as (status != deleted AND attr = value), wrapped again with tenant = name
		// when a non-empty tenant name is given.
		sc = new SearchCriteria(deleteUserCriteria, sc, SearchCriteria.Operator.AND);

		if (tenantName != null && !"".equals(tenantName)) {
			SearchCriteria tenantCriteria = new SearchCriteria(UserManagerConstants.AttributeName.TENANT_NAME.getId(), tenantName, SearchCriteria.Operator.EQUAL);
			sc = new SearchCriteria(tenantCriteria, sc, SearchCriteria.Operator.AND);
		}

		List<Entity> entities = search.search(sc, retAttrs, null);

		if ((entities != null) && (entities.size() == 0)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public static void validateManagerLoginIsActive(String ManagerId) throws UserManagerException {
		// Boolean.valueOf gives true only for "true" ignoring case, so a missing or other property
		// value selects the stricter Active-only check.
		boolean appsMode = Boolean.valueOf(Utils.getSystemProperty("AllowDisabledManagers")).booleanValue();

		if (appsMode) {
			validateUserIsActiveOrDisabled(ManagerId);
		} else {
			validateUserIsActive(ManagerId);
		}
	}

	/**
	 * Searches users whose usr_key equals the id, reading at most rows 1 to 100, and returns true
	 * when at least one match has a non-blank email; false when none does or nothing matches.
	 * Entity-manager search errors are wrapped as ValidationFailedException.
	 */
	public static boolean validateManagerHasEMailID(String managerId) {
		try {
			EntityManager em = (EntityManager) Platform.getService(EntityManager.class);

			Set retAttrs = new HashSet();
			retAttrs.add("usr_key");
			retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());

			List<Entity> matchedUsers = em.findEntities("User", new SearchCriteria("usr_key", managerId, SearchCriteria.Operator.EQUAL),
					retAttrs, 1, 100, null, null);

			Boolean noonehasemail = Boolean.valueOf(true);
			if (matchedUsers.size() > 0) {
				Iterator entityIterator = matchedUsers.iterator();
				// Blank emails are skipped with continue and the loop ends when the iterator runs
				// out; a found email sets the flag but the remaining entities are still walked.
				do {
					if (!entityIterator.hasNext()) {
						break;
					}
					Entity entity = (Entity) entityIterator.next();
					String email = null;
					email = (String) entity.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId());
					if ((email == null) || (email.trim().length() <= 0)) {
						continue;
					}
					noonehasemail = Boolean.valueOf(false);
				}

				while (true);

			}

			return !noonehasemail.booleanValue();
		} catch (InvalidDataTypeException e) {
			throw new ValidationFailedException(e);

		} catch (InvalidDataFormatException e) {
			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			throw new ValidationFailedException(e);
		} catch (UnknownAttributeException e) {
			throw new ValidationFailedException(e);
		} catch (UnsearchableAttributeException e) {
			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			throw new ValidationFailedException(e);
		}
	}

	/**
	 * Returns the Status of the user whose usr_key equals the id, "" when no user matches; with
	 * several matches the last one's status is returned. Search errors become
	 * ValidationFailedException.
	 */
	public static String getUserStatus(String managerId) {
		String managerStatus = "";
		try {
			EntityManager em = (EntityManager) Platform.getService(EntityManager.class);

			Set retAttrs = new HashSet();
			retAttrs.add("usr_key");
			retAttrs.add("Status");

			List<Entity> matchedUsers = em.findEntities("User", new SearchCriteria("usr_key", managerId, SearchCriteria.Operator.EQUAL),
					retAttrs, 1, 100, null, null);

			if (matchedUsers.size() > 0) {
				for (Entity entity : matchedUsers) {
					managerStatus = (String) entity.getAttribute("Status");
				}
			}
			return managerStatus;

		} catch (InvalidDataTypeException e) {
			throw new ValidationFailedException(e);

		} catch (InvalidDataFormatException e) {
			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			throw new ValidationFailedException(e);
		} catch (UnknownAttributeException e) {
			throw new ValidationFailedException(e);
		} catch (UnsearchableAttributeException e) {

			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			throw new ValidationFailedException(e);
		}
	}

	/**
	 * Looks the user up by id with only key and display name attributes and returns
	 * User.getDisplayName(); lookup failures are logged as severe and rethrown as
	 * ValidationFailedException.
	 */
	public static String getUserDisplayName(String userId) {
		String displayName = "";
		try {
			Set retAttrs = new HashSet();
			retAttrs.add("usr_key");
			retAttrs.add("Display Name");
			User user = (User) findUser(userId, retAttrs);
			displayName = user.getDisplayName();
			return displayName;
		} catch (NoSuchUserException e) {
			Log.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new ValidationFailedException(e);
		} catch (UserLookupException e) {
			Log.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new ValidationFailedException(e);
		}
	}

	/**
	 * Returns the login of the user with the given id, read from a lookup limited to key and
	 * login; lookup exceptions propagate unchanged.
	 */
	public static String getUserLoginFromId(String userId) throws UserLookupException, NoSuchUserException {
		String userLogin = "";
		try {
			Set<String> attrs = new HashSet<String>();
			attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
			attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			User user = (User) findUser(userId, attrs);
			userLogin = (String) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			return userLogin;
		} catch (NoSuchUserException e) {
			throw e;
		} catch (UserLookupException e) {
			throw e;
		}
	}

	/**
	 * Throws UserManagerException IAM-3050102, carrying the id and current status, when the user's
	 * Status is anything other than "Active". A null entity passes without error; entity-manager
	 * errors become ValidationFailedException.
	 */
	private static void validateUserIsActive(String managerId) throws UserManagerException {
		try {
			EntityManager em = (EntityManager) Platform.getService(EntityManager.class);

			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add("usr_key");
			retAttrs.add("Status");

			Entity matchedUser = null;
			matchedUser = em.findEntity("User", managerId, retAttrs);
			if (matchedUser != null) {
				Entity entity = matchedUser;
				if (!entity.getAttribute("Status").equals("Active")) {
					UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050102",
							new Object[] { managerId, entity.getAttribute("Status") }));
					ume.setErrorCode("IAM-3050102");
					ume.setParameters(new String[] { managerId, entity.getAttribute("Status").toString() });
					throw ume;
				}
			}
		} catch (InvalidDataTypeException e) {
			throw new ValidationFailedException(e);

		} catch (InvalidDataFormatException e) {
			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			throw new ValidationFailedException(e);
		} catch (UnknownAttributeException e) {
			throw new ValidationFailedException(e);
		} catch (ProviderException e) {
			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			throw new ValidationFailedException(e);
		}
	}

	/**
	 * Same as validateUserIsActive except that "Disabled" also passes; any other status raises
	 * IAM-3050102.
	 */
	private static void validateUserIsActiveOrDisabled(String managerId) throws UserManagerException {
		try {
			EntityManager em = (EntityManager) Platform.getService(EntityManager.class);

			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add("usr_key");
			retAttrs.add("Status");

			Entity matchedUser = null;
			matchedUser = em.findEntity("User", managerId, retAttrs);
			if (matchedUser != null) {
				Entity entity = matchedUser;

				if ((!entity.getAttribute("Status").equals("Active"))
						&& (!entity.getAttribute("Status").equals("Disabled"))) {
					UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050102",
							new Object[] { managerId, entity.getAttribute("Status") }));
					ume.setErrorCode("IAM-3050102");
					ume.setParameters(new String[] { managerId, entity.getAttribute("Status").toString() });
					throw ume;
				}
			}
		} catch (InvalidDataTypeException e) {

			throw new ValidationFailedException(e);

		} catch (InvalidDataFormatException e) {

			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {

			throw new ValidationFailedException(e);
		} catch (UnknownAttributeException e) {
			throw new ValidationFailedException(e);
		} catch (ProviderException e) {

			throw new ValidationFailedException(e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			throw new ValidationFailedException(e);
		}
	}

	/**
	 * This method is for single field full name generation.
	 * 
	 * @param firstName
	 * @param middleName
	 * @param lastName
	 * @return FullName
	 * @throws LocaleOperationException
	 */
	public static String generateSingleFullName(String firstName, String middleName, String lastName) throws LocaleOperationException {
		// Builds the name from an Integer-keyed map (last name 3, first 2, middle 4) and formats
		// it with the locale of LocaleUtil's default locale code; a LocaleOperationException from
		// LocaleUtil propagates.
		HashMap<Integer, String> nameFields = new HashMap<Integer, String>();
		nameFields.put(Integer.valueOf(3), lastName);
		nameFields.put(Integer.valueOf(2), firstName);
		nameFields.put(Integer.valueOf(4), middleName);

		OraPersonName name = new OraPersonName(nameFields);

		OraPersonNameFormat formatter = OraPersonNameFormat.getInstance(2, LocaleUtil.getLocaleFromCode(LocaleUtil.getDefaultLocaleCode()));

		String formattedName = formatter.format(name);
		return formattedName;
	}

	/**
	 * Plugin id under which getUserPreferences looks up the UserDetailsProvider.
	 */
	private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

	/**
	 * Returns the details map from the UserDetailsProvider plugin for the given user.
	 */
	public static Map<String, Object> getUserPreferences(String oimuser) {

		UserDetailsProvider provider = null;
		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();

			// A plugin lookup failure is logged, and an empty map is returned.
			provider = (UserDetailsProvider) pluginRegistry.getPluginInstance(UserDetailsProvider.class.getName(), preferencesPluginID);
		}

		catch (PluginException e) {
			// plugin retrieval failure is logged as severe
			Log.LOGGER.log(Level.SEVERE, e.getMessage());
			return new HashMap<String, Object>();
		}

		Map<String, Object> userdetails = new HashMap<String, Object>();
		try {
			userdetails = provider.getUserDetails(oimuser);

		} catch (UserDetailsException e) {
			// A provider failure logs only the user name at SEVERE and the empty map created above
			// is returned.
			Log.LOGGER.log(Level.SEVERE, oimuser);
		}

		return userdetails;
	}

	/**
	 * Marks a cached user as deleted: the "UserStatus" cache map holds, per entity id, a list
	 * whose first element is read as the user name; that list is replaced by [name, deleted
	 * status] and the whole map is put back under the same key and group. Nothing changes when the
	 * map or the user's entry is absent.
	 */
	public static void updateStatusInCache(String entityId) {
		Cache cache = Cache.getInstance();
		Map<String, List<String>> userStatusMap = (Map) cache.getFromCache("UserStatus");
		if (userStatusMap != null) {
			List<String> userDetailsList = (List) userStatusMap.get(entityId);
			if (userDetailsList != null) {
				String userName = (String) userDetailsList.get(0);
				userDetailsList = new ArrayList<String>();
				userDetailsList.add(userName);
				UserManagerConstants.AttributeValues values = UserManagerConstants.AttributeValues.USER_STATUS_DELETED;
				userDetailsList.add(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId());
				// A new list replaces the old one rather than editing it, and only the name is
				// carried over.
				userStatusMap.put(entityId, userDetailsList);
				cache.putInCache("UserStatus", userStatusMap, "UserStatus");
			}
		}
	}

	/**
	 * Unwraps each bulk parameter map into a plain map, replacing ContextAware values with
	 * getObjectValue(); the output array has the same length and order as the input.
	 */
	public static HashMap<String, Object>[] getParamsList(HashMap<String, ? extends Serializable>[] bulkParams) {
		HashMap<String, Object>[] paramsList = new HashMap[bulkParams.length];
		int i = 0;
		for (HashMap<String, ? extends Serializable> ctxParams : bulkParams) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			for (String key : ctxParams.keySet()) {
				Object value = ctxParams.get(key);
				if ((value instanceof ContextAware)) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(key, value);
			}
			paramsList[(i++)] = params;
		}
		return paramsList;
	}

	/**
	 * Builds one FailedRecord per failed result, each with a single-entity orchestration for the
	 * failed id that copies the bulk orchestration's target type, operation and sync flag, plus
	 * the failure reason.
	 */
	public static Collection<? extends FailedRecord> getFailedRecords(BulkOrchestration bulkOrch, FailedResult[] failedResults) {
		ArrayList<FailedRecord> failedList = new ArrayList<FailedRecord>();
		for (FailedResult fr : failedResults) {
			OrchestrationTarget target = bulkOrch.getTarget();
			target = new EntityOrchestration(target.getType(), fr.getId());
			Orchestration orch = new Orchestration(bulkOrch.getOperation(), bulkOrch.isSync(), target);
			FailedRecord failedRecord = new FailedRecord(orch, fr.getReason());
			failedList.add(failedRecord);
		}
		return failedList;
	}

	/**
	 * Flushes cache entries for every target user, but only for MODIFY operations on the User
	 * entity type; other operations and types leave the cache untouched.
	 */
	public static void flushUserCaches(AbstractGenericOrchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String[] entityIds = target.getAllEntityId();
		Cache cache = Cache.getInstance();

		if ((operation.equals(UserManagerConstants.Operations.MODIFY.toString())) && (entityType.equalsIgnoreCase("User".toString()))) {
			for (String userID : entityIds) {

				flushCacheOfUser(userID);

			}
		}
	}

	/**
	 * Removes the user's cache group and two per-user entries, e.g. key 42 flushes group "User.42"
	 * and entries "User_Organization_Membership.42" and "User.key.42". Cache errors are logged as
	 * warnings and not rethrown.
	 */
	public static void flushCacheOfUser(String userKey) {
		Cache cache = Cache.getInstance();
		try {
			cache.flushGroup("User." + userKey);
			cache.flushEntry("User_Organization_Membership." + userKey);
			String cachedEntityIdEntryKey = "User.key." + userKey;
			cache.flushEntry(cachedEntityIdEntryKey);
		} catch (Exception e) {
			Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "flushCacheOfUser",
					LRB.DEFAULT.getString("IAM-3050002", new Object[] { userKey }), e);
		}
	}

	/**
	 * Collects entity ids in array order.
	 */
	public static Collection<String> getIds(Entity[] entities) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Entity entity : entities) {
			ids.add(entity.getID());
		}
		return ids;
	}

	/**
	 * Unwraps ContextAware values of args once and returns an array with one slot per user key,
	 * every slot holding the same map instance, so a change through one slot shows in all; null
	 * when args is null.
	 */
	public static HashMap<String, Object>[] getArrayOfHashMap(HashMap<String, Object> args, ArrayList<String> userKeys) {
		HashMap<String, Object>[] parameters = null;
		if (args != null) {
			HashMap<String, Object> parameter = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : args.entrySet()) {
				String key = (String) entry.getKey();
				Object val = entry.getValue();
				if ((val instanceof ContextAware)) {
					val = ((ContextAware) val).getObjectValue();
				}
				parameter.put(key, val);
			}

			parameters = new HashMap[userKeys.size()];
			for (int i = 0; i < parameters.length; ++i) {
				parameters[i] = parameter;
			}

		}
		return parameters;
	}

	/**
	 * The state entry is cast to Identity and passed through Utils.getNonMLSIdentity before
	 * reading; with no inter-event data the result is empty, and each requested name gets an
	 * entry, null when the identity has no value for it.
	 */
	@SuppressWarnings("rawtypes")
	/**
	 * Reads the given attribute values from the user state stored in the orchestration's inter-event data.
	 */
	public static HashMap<String, Object> getAttributeValuesFromInterEventData(Orchestration orchestration, List<String> names, String state) {

		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		Object value = null;
		HashMap<String, Object> attrValue = new HashMap<String, Object>();
		if (interEventData != null) {
			Object userStates = interEventData.get(state);
			Identity userState = (Identity) userStates;
			userState = Utils.getNonMLSIdentity(userState);
			for (String name : names) {

				value = userState.getAttribute(name);
				attrValue.put(name, value);
			}

		}
		return attrValue;
	}

	/**
	 * Bulk counterpart: the state entry is an Identity array and index selects the user, so index
	 * must lie within that array; otherwise the reading matches the single-orchestration version.
	 */
	@SuppressWarnings("rawtypes")
	/**
	 * Reads the given attribute values from the user state at the given index stored in the bulk orchestration's inter-event data.
	 */
	public static HashMap<String, Object> getAttributeValuesFromInterEventData(BulkOrchestration orchestration, List<String> names, String state, int index) {

		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		Object value = null;
		HashMap<String, Object> attrValue = new HashMap<String, Object>();
		if (interEventData != null) {
			Object userStates = interEventData.get(state);
			Identity[] oldUserStates = (Identity[]) userStates;
			Identity userState;
			userState = oldUserStates[index];
			userState = Utils.getNonMLSIdentity(userState);
			for (String name : names) {

				value = userState.getAttribute(name);
				attrValue.put(name, value);
			}

		}
		return attrValue;
	}

}
