package oracle.iam.identity.usermgmt.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The user service for the other services: looks users up and searches them through the User
 * entity.
 */
public class UserManagerInternalImpl implements UserManagerInternal {

	public User getDetails(String id, Set<String> attrs, boolean isUserLogin) throws NoSuchUserException, UserLookupException {
		try {
			return toUser(UserMgrUtil.findEntity(id, attrs, isUserLogin));
		} catch (UserSearchException e) {
			throw new UserLookupException(e.getMessage(), e, e.getErrorCode());
		}
	}

	public List<User> search(SearchCriteria criteria, Set<String> attrs, HashMap<String, Object> configParams) throws UserSearchException {
		List<User> users = new ArrayList<User>();
		for (Entity entity : UserMgrUtil.findEntities(criteria, attrs)) {
			users.add(toUser(entity));
		}
		return users;
	}

	private static User toUser(Entity entity) {
		User user = new User(entity.getID());
		user.getAttributes().putAll(entity.getAttributes());
		return user;
	}
}
