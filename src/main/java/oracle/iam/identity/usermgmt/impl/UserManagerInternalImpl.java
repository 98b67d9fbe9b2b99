/*
 * Serves other services' user needs: lookups and searches go straight to UserMgrUtil, while each
 * proxy operation resolves the user entities, builds a parameter map and runs a single-entity
 * orchestration on the User target through orchestrateProxy, whose action result is the method's
 * answer. Current and past proxies are both filtered from the GET_ALL_PROXIES result against local
 * midnight. No state is kept between calls.
 */
package oracle.iam.identity.usermgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.Operations;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * The user service for the other services: looks users up and searches them through the User
 * entity; keeps users' proxies by orchestrating the proxy operations on the User entity.
 */
public class UserManagerInternalImpl implements UserManagerInternal {

	/** The user as UserMgrUtil.findUser gives it: secret values decrypted where they may be shown. */
	public User getDetails(String id, Set<String> attrs, boolean isUserLogin) throws NoSuchUserException, UserLookupException {
		try {
			return (User) UserMgrUtil.findUser(id, attrs, isUserLogin);
		} catch (UserSearchException e) {
			// Only UserSearchException is rewrapped, keeping message, cause and error code; other
			// exceptions propagate unchanged.
			throw new UserLookupException(e.getMessage(), e, e.getErrorCode());
		}
	}

	/**
	 * The matching users, of the configuration parameters the rows STARTROW to ENDROW (by default
	 * all) sorted by SORTEDBY (by default the login) in SORTORDER (ascending unless DESCENDING).
	 */
	public List<User> search(SearchCriteria criteria, Set<String> attrs, HashMap<String, Object> configParams) throws UserSearchException {
		// A null map is read as empty, so every default applies.
		Map<String, Object> params = configParams == null ? new HashMap<String, Object>() : configParams;
		// Row bounds default to 1 and -1; e.g. STARTROW 11 and ENDROW 20 given as Integers become
		// longs 11 and 20, while a non-Number value throws ClassCastException.
		long start = params.get("STARTROW") == null ? 1 : ((Number) params.get("STARTROW")).longValue();
		long end = params.get("ENDROW") == null ? -1 : ((Number) params.get("ENDROW")).longValue();
		String sortedBy = params.get("SORTEDBY") == null ? UserManagerConstants.AttributeName.USER_LOGIN.getId() : params.get("SORTEDBY").toString();
		// String.valueOf turns a missing SORTORDER into "null", so only a value whose text is
		// exactly DESCENDING sorts descending; "descending" in lower case sorts ascending.
		Searchable.SortOrder order = "DESCENDING".equals(String.valueOf(params.get("SORTORDER"))) ? Searchable.SortOrder.DESCENDING : Searchable.SortOrder.ASCENDING;
		List<User> users = new ArrayList<User>();
		// Each found identity is cast to User, keeping the order findUsers returns.
		for (Identity user : UserMgrUtil.findUsers(criteria, attrs, start, end, sortedBy, order)) {
			users.add((User) user);
		}
		return users;
	}

	public String addProxyForUser(String userId, String proxyUserId, Date startDate, Date endDate, boolean isUserLogin) throws UserManagerException {
		// Both users are resolved with the same isUserLogin flag, so userId and proxyUserId must
		// be of the same kind.
		Entity user = UserMgrUtil.findEntity(userId, null, isUserLogin);
		HashMap<String, Serializable> params = proxyParams(user, UserMgrUtil.findEntity(proxyUserId, null, isUserLogin), startDate, endDate);
		// The ADD_PROXY action result is cast to String and returned.
		return (String) orchestrateProxy(Operations.ADD_PROXY, user, params);
	}

	public void updateProxyForUser(long proxyId, Map<String, Object> updateMap) throws UserManagerException {
		// Copies updateMap so the caller's map is left alone, then stores pxyoriginaluserkey's
		// value under pxyOriginalUserEntityId, the key the String overload reads; a missing
		// pxyoriginaluserkey stores null.
		Map<String, Object> attrs = new HashMap<String, Object>(updateMap);
		attrs.put("pxyOriginalUserEntityId", updateMap.get("pxyoriginaluserkey"));
		updateProxyForUser(String.valueOf(proxyId), attrs);
	}

	public void updateProxyForUser(String proxyId, Map<String, Object> updateMap) throws UserManagerException {
		// The original user comes from pxyOriginalUserEntityId through the two-argument findEntity
		// overload.
		Entity user = UserMgrUtil.findEntity((String) updateMap.get("pxyOriginalUserEntityId"), null);
		Map<String, Object> attrs = new HashMap<String, Object>();
		// Stored proxy details, read as the original user's login, form the base and updateMap's
		// entries then override them, so a caller need send only the keys it changes.
		Map<String, Object> old = new BPELUtils(login(user)).getProxyDetails(proxyId);
		if (old != null) {
			attrs.putAll(old);
		}
		attrs.putAll(updateMap);
		// The proxy user comes from pxyProxyUserEntityId when updateMap gives it, else from
		// pxyProxyUserLogin in the merged map with the login flag set to true.
		Entity proxyUser = updateMap.get("pxyProxyUserEntityId") != null
				? UserMgrUtil.findEntity((String) updateMap.get("pxyProxyUserEntityId"), null)
				: UserMgrUtil.findEntity((String) attrs.get("pxyProxyUserLogin"), null, true);
		// Dates are read from the merged map under proxystartdate and proxyenddate, so values from
		// the stored details apply where updateMap has none.
		HashMap<String, Serializable> params = proxyParams(user, proxyUser, (Date) attrs.get("proxystartdate"), (Date) attrs.get("proxyenddate"));
		// proxyParams never sets proxykey, so it is added here to say which proxy the update
		// targets.
		params.put("proxykey", proxyId);
		orchestrateProxy(Operations.UPDATE_PROXY, user, params);
	}

	@Deprecated
	public void removeProxy(String userId, long proxyId, Map<String, Object> bpelMap, boolean isUserLogin) throws UserManagerException {
		// Delegates with the key as decimal text, e.g. 42 becomes "42".
		removeProxy(userId, String.valueOf(proxyId), isUserLogin);
	}

	public void removeProxy(String userId, String proxyId, boolean isUserLogin) throws UserManagerException {
		Entity user = UserMgrUtil.findEntity(userId, null, isUserLogin);
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		// Removal passes only the original login and the proxy's key; no dates or proxy user.
		params.put("pxyOrigUserLogin", login(user));
		params.put("proxykey", proxyId);
		orchestrateProxy(Operations.REMOVE_PROXY, user, params);
	}

	public void removeAllProxiesForUser(String userId, boolean isUserLogin) throws UserManagerException {
		Entity user = UserMgrUtil.findEntity(userId, null, isUserLogin);
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("pxyOrigUserLogin", login(user));
		orchestrateProxy(Operations.REMOVE_ALL_PROXIES, user, params);
	}

	@SuppressWarnings("unchecked")
	public List<Proxy> getAllProxies(String userId, boolean isUserLogin) throws UserManagerException {
		Entity user = UserMgrUtil.findEntity(userId, null, isUserLogin);
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("pxyOrigUserLogin", login(user));
		// Unchecked cast: the GET_ALL_PROXIES action result is taken to be a list of Proxy.
		return (List<Proxy>) orchestrateProxy(Operations.GET_ALL_PROXIES, user, params);
	}

	public List<Proxy> getCurrentProxies(String userId, boolean isUserLogin) throws UserManagerException {
		// Current means not ended before today, so a proxy ending today or later counts, including
		// one that has not started yet.
		return proxies(getAllProxies(userId, isUserLogin), false);
	}

	public List<Proxy> getPastProxies(String userId, boolean isUserLogin) throws UserManagerException {
		return proxies(getAllProxies(userId, isUserLogin), true);
	}

	/** The proxies that ended before today when past is set, the others when not. */
	private static List<Proxy> proxies(List<Proxy> all, boolean past) {
		// Today's local midnight as the cut-off: a proxy ending at any time today, e.g. 09:00, is
		// not before it and so is current.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		List<Proxy> found = new ArrayList<Proxy>();
		for (Proxy proxy : all) {
			// Comparing before(midnight) with past picks the side: past true keeps ended proxies,
			// false keeps the rest; a null pxd_end_date throws NullPointerException.
			if (((Date) proxy.getAttribute("pxd_end_date")).before(today.getTime()) == past) {
				found.add(proxy);
			}
		}
		return found;
	}

	private static String login(Entity user) {
		// Reads the login under the same name as UserManagerConstants.AttributeName.USER_LOGIN.
		return (String) user.getAttribute("User Login");
	}

	/** The parameters of adding or changing a proxy, under the keys that the proxy handlers read. */
	private static HashMap<String, Serializable> proxyParams(Entity user, Entity proxyUser, Date startDate, Date endDate) {
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		// Both users go in twice, by entity ID and by login, under the keys
		// ProxyValidationHandler.setup reads.
		params.put("pxyOriginalUserEntityId", user.getID());
		params.put("pxyProxyUserEntityId", proxyUser.getID());
		params.put("pxyOrigUserLogin", login(user));
		params.put("pxyProxyUserLogin", login(proxyUser));
		params.put("proxystartdate", startDate);
		params.put("proxyenddate", endDate);
		return params;
	}

	/**
	 * Runs the proxy operation on the user and answers its action result; a failed validation or
	 * process becomes a UserManagerException with the failure's error code.
	 */
	private static Object orchestrateProxy(Operations operation, Entity user, HashMap<String, Serializable> params) throws UserManagerException {
		// One orchestration per call, targeting the User entity with the user's ID; the operation
		// string is the constant's name, e.g. ADD_PROXY.
		Orchestration orchestration = new Orchestration(operation.toString(), true, new EntityOrchestration("User", user.getID()));
		orchestration.setParameter(params);
		OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
		Throwable failure;
		try {
			OrchestrationResult result = kernel.orchestrate(orchestration);
			// Only COMPLETED counts as success; any other status asks the engine for that
			// process's failure reason.
			if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.COMPLETED) {
				return result.getResult();
			}
			failure = kernel.getFailureReason(result.getProcessId());
		} catch (OrchestrationException e) {
			failure = e;
		}
		// Only an OrchestrationException carries an error code; a failure of any other type passes
		// null.
		String errorCode = failure instanceof OrchestrationException ? ((OrchestrationException) failure).getErrorCode() : null;
		throw new UserManagerException(failure.getMessage(), failure, errorCode);
	}
}
