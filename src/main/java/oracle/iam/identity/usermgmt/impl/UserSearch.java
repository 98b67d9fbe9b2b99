package oracle.iam.identity.usermgmt.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Existence checks and searches over the User entity.
 */
public class UserSearch {

	/**
	 * True when a user has the key; a lookup that fails for another reason is thrown.
	 */
	public boolean isUserKeyExist(String userKey) throws UserManagerException {
		Set<String> attrs = new HashSet<String>();
		attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		try {
			UserMgrUtil.findEntity(userKey, attrs);
			return true;
		} catch (NoSuchUserException e) {
			return false;
		}
	}

	/**
	 * The users that match the criteria, or null when the search fails.
	 */
	public List<Entity> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams) {
		try {
			return UserMgrUtil.findEntities(criteria, retAttrs);
		} catch (UserSearchException e) {
			Log.LOGGER.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * True when a user that is not deleted has the login.
	 */
	public boolean isUserExist(String userLogin) {
		return !UserMgrUtil.checkUniqueAttrValue(UserManagerConstants.AttributeName.USER_LOGIN.getId(), userLogin);
	}
}
