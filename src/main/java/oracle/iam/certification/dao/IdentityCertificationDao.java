package oracle.iam.certification.dao;

import java.util.Collection;
import java.util.Map;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.utils.vo.OIMType;

public interface IdentityCertificationDao {

    Map<String, Map<Integer, Integer>> getRiskCountMap(Long a1, Long a2);

    IDCAccount getIDCAccount(Long a1);

    Map<Long, Boolean> getEntitlementHierarchicalList(Collection<Long> a1, OIMType a2);

    IdentityCertification read(Long a1);
}
