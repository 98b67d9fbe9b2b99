package oracle.iam.identity.usermgmt.internal.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The user service as the other services call it, without access checks.
 */
public interface UserManagerInternal extends oracle.iam.identity.usermgmt.api.UserManager {

    /**
     * The user with the key, or with the login when isUserLogin is set, with the attributes named
     * (all of them when attrs is null).
     */
    User getDetails(String id, Set<String> attrs, boolean isUserLogin) throws NoSuchUserException, UserLookupException;

    /**
     * The users that match the criteria, with the attributes named.
     */
    List<User> search(SearchCriteria criteria, Set<String> attrs, HashMap<String, Object> configParams)
        throws UserSearchException;

    /**
     * Makes the second user the first one's proxy from startDate to endDate; both users are given
     * by key, or by login when isUserLogin is set. Returns the new proxy's key.
     */
    String addProxyForUser(String userId, String proxyUserId, Date startDate, Date endDate, boolean isUserLogin)
        throws UserManagerException;

    /**
     * Changes a proxy: the map holds the original user's key under "pxyoriginaluserkey" and the
     * values that change as updateProxyForUser(String, Map) takes them.
     */
    void updateProxyForUser(long proxyId, Map<String, Object> updateMap) throws UserManagerException;

    /**
     * Changes a proxy: the map holds the original user's key under "pxyOriginalUserEntityId" and
     * the values that change: "pxyProxyUserEntityId" (a user key), "proxystartdate",
     * "proxyenddate" (dates); the others stay.
     */
    void updateProxyForUser(String proxyId, Map<String, Object> updateMap) throws UserManagerException;

    /**
     * As removeProxy(String, String, boolean); the map is not used.
     */
    @Deprecated
    void removeProxy(String userId, long proxyId, Map<String, Object> bpelMap, boolean isUserLogin)
        throws UserManagerException;

    /**
     * Ends a proxy of the user: a pending one is removed, a running one ends today, a past one
     * fails.
     */
    void removeProxy(String userId, String proxyId, boolean isUserLogin) throws UserManagerException;

    /**
     * Ends every proxy of the user that is not past, as removeProxy does.
     */
    void removeAllProxiesForUser(String userId, boolean isUserLogin) throws UserManagerException;

    /**
     * Every proxy of the user, past ones too.
     */
    List<Proxy> getAllProxies(String userId, boolean isUserLogin) throws UserManagerException;

    /**
     * The user's proxies that end today or later.
     */
    List<Proxy> getCurrentProxies(String userId, boolean isUserLogin) throws UserManagerException;

    /**
     * The user's proxies that ended before today.
     */
    List<Proxy> getPastProxies(String userId, boolean isUserLogin) throws UserManagerException;
}
