package oracle.iam.selfservice.self.selfmgmt.impl;

import java.util.HashSet;
import java.util.Set;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.selfservice.exception.UserLookupException;

/**
 * The signed-in user's own profile as the self service reads it, over the user service's look-ups.
 */
final class UserMgrUtil {

    private UserMgrUtil() {
    }

    /**
     * The attributes of attrs that the user may look up in their own profile: all but the
     * password, which no look-up returns.
     */
    static Set<String> getAuthorizedLookupableAttrs(String userKey, Set<String> attrs) throws AccessDeniedException {
        Set<String> lookupable = new HashSet<String>(attrs);
        lookupable.remove(UserManagerConstants.AttributeName.PASSWORD.getId());
        return lookupable;
    }

    static User findUser(String userKey, Set<String> attrs) throws UserLookupException {
        try {
            return (User) oracle.iam.identity.usermgmt.impl.UserMgrUtil.findUser(userKey, attrs);
        } catch (Exception e) {
            UserLookupException ex = new UserLookupException(e.getMessage(), e);
            ex.setErrorCode("IAM-3040015");
            throw ex;
        }
    }
}
