package oracle.iam.oimcommon.api;

import java.util.List;

import oracle.iam.oimcommon.vo.User;

/** Users and their risk columns. */
public interface UserService {

	List<User> getUsers(List<Long> userIds);

	void updateUserRiskAttributes(List<User> users);
}
