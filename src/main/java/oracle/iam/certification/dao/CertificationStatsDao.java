package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;

public interface CertificationStatsDao {

    long getTotalRoleAsgnByRoleId(long a1, long a2);

    long getCompleteRoleAsgnByRoleId(long a1, long a2, String a3);

    long getTotalAccountByAppInstId(long a1, long a2);

    long getCompleteAccountByAppInstId(long a1, long a2, String a3);

    long getTotalEntAsgnByEntDefnId(long a1, long a2);

    long getCompleteEntAsgnByEntDefnId(long a1, long a2, String a3);

    Map<Long, UserCertificationUserEntityStats> getUserCertificationUserStats(Long a1, List<Long> a2, String a3);
}
