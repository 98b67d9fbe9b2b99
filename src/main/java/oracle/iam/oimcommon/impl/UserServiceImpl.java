package oracle.iam.oimcommon.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Users (USR) with their risk columns; the high-risk flags are 1 or 0. */
public class UserServiceImpl implements UserService {

	@Override
	public List<User> getUsers(List<Long> userIds) {
		List<User> users = new ArrayList<User>();
		ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);
		while (batcher.hasValues()) {
			users.addAll(new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(
					"SELECT USR_KEY, USR_LOGIN, USR_SUMMARY_RISK, USR_RISK_UPDATE_DATE FROM USR WHERE USR_KEY IN ( :userIds )",
					Map.of("userIds", batcher.getValues()), (rs, i) -> {
						User user = new User();
						user.setId(rs.getLong("USR_KEY"));
						user.setUserName(rs.getString("USR_LOGIN"));
						user.setSummaryRisk(rs.getObject("USR_SUMMARY_RISK", Integer.class));
						user.setRiskUpdateDate(rs.getTimestamp("USR_RISK_UPDATE_DATE"));
						return user;
					}));
			batcher.next();
		}
		return users;
	}

	@Override
	public void updateUserRiskAttributes(final List<User> users) {
		new JdbcTemplate(Platform.getOperationalDS()).batchUpdate("UPDATE USR SET USR_SUMMARY_RISK = ?, USR_RISK_UPDATE_DATE = ?,"
				+ " USR_HAS_HIGH_RISK_ENTITLEMENT = ?, USR_HAS_HIGH_RISK_RESOURCE = ?, USR_HAS_HIGH_RISK_PROV_METH = ?,"
				+ " USR_HAS_HIGH_RISK_ROLE = ?, USR_ACCOUNT_SUMMARY_RISK = ?, USR_ENTITLEMENT_SUMMARY_RISK = ?,"
				+ " USR_ROLE_SUMMARY_RISK = ? WHERE USR_KEY = ?", new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						User user = users.get(i);
						ps.setObject(1, user.getSummaryRisk());
						ps.setTimestamp(2, user.getRiskUpdateDate() == null ? null : new Timestamp(user.getRiskUpdateDate().getTime()));
						ps.setInt(3, Boolean.TRUE.equals(user.getHasHighRiskEntitlement()) ? 1 : 0);
						ps.setInt(4, Boolean.TRUE.equals(user.getHasHighRiskResource()) ? 1 : 0);
						ps.setInt(5, Boolean.TRUE.equals(user.getHasHighRiskProvMeth()) ? 1 : 0);
						ps.setInt(6, Boolean.TRUE.equals(user.getHasHighRiskRole()) ? 1 : 0);
						ps.setObject(7, user.getAccountSummaryRisk());
						ps.setObject(8, user.getEntitlementSummaryRisk());
						ps.setObject(9, user.getRoleSummaryRisk());
						ps.setLong(10, user.getId());
					}

					@Override
					public int getBatchSize() {
						return users.size();
					}
				});
	}
}
