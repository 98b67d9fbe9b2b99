/*
 * Declares the storage contract for certification snapshot records of users, roles, accounts and
 * account attributes, mostly keyed by a Long certification id with a user or account id. Besides
 * reads, it carries list-based batch inserts, certify calls that pair an IDCUser with an Integer
 * value, and map-valued lookups such as risk counts keyed by String and then Integer.
 */
package oracle.iam.certification.dao;

import java.util.Set;
import java.util.List;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCAccountAttribute;
import java.util.Date;
import java.util.Collection;
import java.util.Map;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.utils.vo.OIMType;

public interface IdentityCertificationDao {

    Map<String, Map<Integer, Integer>> getRiskCountMap(Long certificationId, Long userId);

    IDCAccount getIDCAccount(Long accountId);

    /**
     * Accepts any Collection of Long, so a List or a Set fits, and returns a Boolean for each Long
     * key.
     */
    Map<Long, Boolean> getEntitlementHierarchicalList(Collection<Long> a1, OIMType oimType);

    IdentityCertification read(Long certificationId);

    void certifyUserRoles(IDCUser user, Integer certified);

    void certifyUserAccounts(IDCUser user, Integer certified, Long accountId);

    void certifyUserAccountAttributes(IDCUser user, Integer certified, Long accountId);

    List<IDCUser> getLatestIDCUserSnapshotsJDBC(List<String> userNames);

    List<IDCRole> getLatestIDCRoleSnapshotsJDBC(List<String> roleNames);

    List<IDCUser> getIDCUsersByCertification(Long certificationId);

    /**
     * Adds an Integer worksForMe argument to the one-argument form above.
     */
    List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer worksForMe);

    void insertIDCUsersJDBC(List<IDCUser> users);

    void insertIDCAccountsJDBC(List<IDCAccount> accounts);

    void insertIDCAccountAttributesJDBC(List<IDCAccountAttribute> attributes);

    Date getLastCertificationCreateDateForUserJDBC(String userName);

    IDCUser getIDCUserByCertificationAndIAMUserId(Long certificationId, Long iamUserId);

    List<IDCUserRole> getIDCUserRolesByUser(Long certificationId, Long userId);

    List<IDCAccount> getIDCAccountsByIamUser(Long certificationId, Long iamUserId);

    List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationIncr(Long certificationId, Long accountId);

    /**
     * parentAttributeId is a primitive long and cannot be null, unlike the boxed ids beside it,
     * and the Set of further parent ids holds no duplicates.
     */
    List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributesIncr(Long certificationId, Long accountId, long parentAttributeId, Set<Long> parentAttributeIds);

    Long getNonVerifiedAccountAttributesByAccount(Long certificationId, Long userId, Long accountId);

    IDCAccount getIDCAccountByUser(Long certificationId, Long userId, Long accountId);

    List<IDCAccount> getIDCAccountsByUserWithRevokes(Long certificationId, Long userId);

    List<IDCAccountAttribute> getIDCAccountAttributesByAccount(Long accountId);
}
