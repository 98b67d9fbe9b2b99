/*
 * Builds each count as "SELECT COUNT(*) FROM " plus a FROM-and-WHERE fragment, optionally followed
 * by the decided condition from complete(). It binds the certification id, the line item or user
 * entity id and, when a task is given, the task uid. For each kind of item, the total and complete
 * methods share one fragment, so every complete count is taken over the rows its total counts.
 * getUserCertificationUserStats runs six such counts per user entity.
 */
package oracle.iam.certification.dao.jpa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

/**
 * Progress counts of user certifications: the role grants (CERTDS_USER_ROLE_ASGN), accounts
 * (CERTD_USER_ACCT) and entitlement grants (CERTD_ACCT_ENT_ASGN) of a role, application instance,
 * entitlement definition or user line item, and how many of them are decided: in a task, those the
 * task acted on (CERT_TASK_ACTION); without one, those with a decision.
 */
public class CertificationStatsDaoImpl extends JdbcDao implements CertificationStatsDao {

	/**
	 * Each fragment aliases the detail table as D, which complete() refers to. Each ends with two
	 * placeholders, certification id then line item id, which is the order count() binds them in.
	 */
	private static final String ROLE_GRANTS = "CERTDS_USER_ROLE_ASGN D WHERE D.CERT_ID = ? AND D.ROLE_ID = ?";
	private static final String ACCOUNTS = "CERTD_USER_ACCT D JOIN CERTS_ACCOUNT S ON S.ID = D.ACCOUNT_ID "
			+ "WHERE D.CERT_ID = ? AND S.CERTS_APP_INST_ID = ?";
	private static final String ENT_GRANTS = "CERTD_ACCT_ENT_ASGN D JOIN CERTS_ACCT_ENT_ASGN S ON S.ID = D.ACCOUNT_ATTRIBUTE_ID "
			+ "WHERE D.CERT_ID = ? AND S.ENT_DEFN_ID = ?";

	@Override
	public long getTotalRoleAsgnByRoleId(long certId, long lineItemId) {
		return count(ROLE_GRANTS, certId, lineItemId);
	}

	@Override
	public long getCompleteRoleAsgnByRoleId(long certId, long lineItemId, String taskUid) {
		return count(ROLE_GRANTS + complete(EntityType.USER_ROLE, taskUid), certId, lineItemId, taskUid);
	}

	@Override
	public long getTotalAccountByAppInstId(long certId, long lineItemId) {
		return count(ACCOUNTS, certId, lineItemId);
	}

	@Override
	public long getCompleteAccountByAppInstId(long certId, long lineItemId, String taskUid) {
		return count(ACCOUNTS + complete(EntityType.ACCOUNT, taskUid), certId, lineItemId, taskUid);
	}

	@Override
	public long getTotalEntAsgnByEntDefnId(long certId, long lineItemId) {
		return count(ENT_GRANTS, certId, lineItemId);
	}

	@Override
	public long getCompleteEntAsgnByEntDefnId(long certId, long lineItemId, String taskUid) {
		return count(ENT_GRANTS + complete(EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid), certId, lineItemId, taskUid);
	}

	@Override
	public Map<Long, UserCertificationUserEntityStats> getUserCertificationUserStats(Long certificationId,
			List<Long> userEntityIds, String taskUid) {
		// An empty id list gives an empty map. A repeated id is counted again and its entry
		// replaced. Six queries run per id.
		Map<Long, UserCertificationUserEntityStats> stats = new HashMap<Long, UserCertificationUserEntityStats>();
		for (Long userEntityId : userEntityIds) {
			UserCertificationUserEntityStats s = new UserCertificationUserEntityStats();
			s.setUserEntityId(userEntityId);
			String roles = "CERTDS_USER_ROLE_ASGN D WHERE D.CERT_ID = ? AND D.PARENT_ENTITY_ID = ?";
			String accounts = "CERTD_USER_ACCT D WHERE D.CERT_ID = ? AND D.PARENT_ENTITY_ID = ?";
			String entitlements = "CERTD_ACCT_ENT_ASGN D WHERE D.CERT_ID = ? AND D.PARENT_ENTITY_ID = ?";
			s.setRoleAsgnTotal(count(roles, certificationId, userEntityId));
			s.setRoleAsgnComplete(count(roles + complete(EntityType.USER_ROLE, taskUid), certificationId, userEntityId, taskUid));
			s.setAccountTotal(count(accounts, certificationId, userEntityId));
			s.setAccountComplete(count(accounts + complete(EntityType.ACCOUNT, taskUid), certificationId, userEntityId, taskUid));
			s.setEntitlementAsgnTotal(count(entitlements, certificationId, userEntityId));
			s.setEntitlementAsgnComplete(count(entitlements + complete(EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid),
					certificationId, userEntityId, taskUid));
			stats.put(userEntityId, s);
		}
		return stats;
	}

	/** The condition that a row (D) is decided: in the task when there is one, else at all. */
	private static String complete(EntityType type, String taskUid) {
		// With no task the condition adds no placeholder; with a task it adds one placeholder for
		// the task uid, and the entity type is written into the SQL as its ordinal. For USER_ROLE
		// and task "t1", the EXISTS matches CERT_TASK_ACTION rows whose ENTITY_TYPE is USER_ROLE's
		// ordinal, whose TASK_UID is "t1" and whose ACTION is not null.
		return taskUid == null ? " AND D.CERTIFIED IS NOT NULL"
				: " AND EXISTS (SELECT 1 FROM CERT_TASK_ACTION A WHERE A.ENTITY_ID = D.ENTITY_ID AND A.ENTITY_TYPE = "
						+ type.ordinal() + " AND A.TASK_UID = ? AND A.ACTION IS NOT NULL)";
	}

	private long count(String from, Object... params) {
		// Always binds the first two values, and binds the third only when it is a non-null task
		// uid, mirroring complete(). So count(ROLE_GRANTS + complete(USER_ROLE, null), 7L, 42L,
		// null) binds [7, 42]. List.of rejects nulls, so the first two values must not be null.
		List<Object> values = new ArrayList<Object>(List.of(params[0], params[1]));
		if (params.length > 2 && params[2] != null) {
			values.add(params[2]);
		}
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM " + from, Long.class, values.toArray());
	}
}
