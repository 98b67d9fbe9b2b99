package oracle.iam.identity.usermgmt.internal.api;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The user service as the other services call it, without access checks.
 */
public interface UserManagerInternal {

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
}
