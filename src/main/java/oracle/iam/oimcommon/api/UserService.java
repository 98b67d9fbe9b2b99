package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.Account;

import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

/** Users, their roles and their risk columns. */
public interface UserService {

	List<User> getUsers(List<Long> userIds);

	void updateUserRiskAttributes(List<User> users);

	User getUser(Long userId);

	User getUserByUsername(String userLogin);

	List<UserRoleAssignment> getUserRoleAssignments(User user);

	Map<Account, User> getAccountGlobalUserMap(List<Account> accounts);

	Set<Long> filterHighRiskSummaryUserIds(Set<Long> userIds);

	Set<Long> filterHighRiskRoleUserIds(Set<Long> userIds);

	Set<Long> filterHighRiskResourceUserIds(Set<Long> userIds);

	Set<Long> filterHighRiskEntitlementUserIds(Set<Long> userIds);

	/** The names of the user attributes that a user of this service carries. */
	Set<String> getAllUserAttributes();

	/** The user attributes that are custom (user-defined). */
	Set<AttributeDefinition> getUserUDFAttributes();
}
