package oracle.iam.identity.usermgmt.api;

import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.vo.User;

/**
 * The user service as its callers look users up.
 */
public interface UserManager {

    User getDetails(String id, Set<String> attrs, boolean isUserLogin) throws NoSuchUserException, UserLookupException;
}
