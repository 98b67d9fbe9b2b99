/*
 * Declares total-and-completed count pairs for role assignments, accounts and entitlement
 * assignments; each completed form adds a String task uid to the same two long ids, and all six
 * return primitive long, so none can be null.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;

public interface CertificationStatsDao {

    long getTotalRoleAsgnByRoleId(long certId, long lineItemId);

    long getCompleteRoleAsgnByRoleId(long certId, long lineItemId, String taskUid);

    long getTotalAccountByAppInstId(long certId, long lineItemId);

    long getCompleteAccountByAppInstId(long certId, long lineItemId, String taskUid);

    long getTotalEntAsgnByEntDefnId(long certId, long lineItemId);

    long getCompleteEntAsgnByEntDefnId(long certId, long lineItemId, String taskUid);

    Map<Long, UserCertificationUserEntityStats> getUserCertificationUserStats(Long certificationId, List<Long> userEntityIds, String taskUid);
}
