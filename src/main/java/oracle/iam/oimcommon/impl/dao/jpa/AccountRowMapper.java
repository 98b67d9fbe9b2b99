/*
 * Builds one Account per result-set row for Spring's JdbcTemplate, with a nested
 * ApplicationInstance filled from the same row, so the instance's names and IT resource type come
 * along with each account.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.ApplicationInstance;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row of the accounts query to an Account with its application instance. A risk, decision
 * or key that the row holds no value for stays null.
 */
class AccountRowMapper implements RowMapper<Account> {

	@Override
	public Account mapRow(ResultSet rs, int rowNum) throws SQLException {
		Account account = new Account();
		// getLong returns 0 for a SQL NULL, so an empty key column here yields 0 rather than null;
		// the nullable columns further down use getObject with a type to keep null.
		account.setId(rs.getLong("OIU_KEY"));
		account.setOrcId(rs.getLong("ORC_KEY"));
		account.setAppInstanceId(rs.getLong("APP_INSTANCE_KEY"));
		ApplicationInstance appInstance = new ApplicationInstance();
		// The instance id is copied from the account once it is set, so both objects carry the
		// same APP_INSTANCE_KEY value.
		appInstance.setId(account.getAppInstanceId());
		appInstance.setName(rs.getString("APP_INSTANCE_NAME"));
		appInstance.setDisplayName(rs.getString("APP_INSTANCE_DISPLAY_NAME"));
		appInstance.setItResourceTypeId(rs.getLong("IT_RESOURCE_TYPE_ID"));
		appInstance.setItResourceTypeName(rs.getString("IT_RESOURCE_TYPE_NAME"));
		account.setAppInstance(appInstance);
		account.setAccountType(rs.getString("ACCOUNT_TYPE"));
		account.setRequestKey(rs.getObject("REQUEST_KEY", Long.class));
		account.setUserId(rs.getLong("USR_KEY"));
		account.setCreateDate(rs.getTimestamp("ORC_CREATE"));
		account.setUpdateDate(rs.getTimestamp("ORC_UPDATE"));
		account.setStatus(rs.getString("OST_STATUS"));
		account.setSdkId(rs.getLong("SDK_KEY"));
		account.setItemRisk(rs.getObject("OIU_ITEM_RISK", Integer.class));
		// getBoolean gives false for a SQL NULL, so an unset violation flag reads as no open
		// violation.
		account.setOpenSod(rs.getBoolean("OIU_OPEN_SOD_VIOLATION"));
		account.setLastCertificationDecision(rs.getObject("OIU_LAST_CERT_DECISION", Integer.class));
		account.setLastCertificationRisk(rs.getObject("OIU_LAST_CERT_RISK", Integer.class));
		account.setSummaryRisk(rs.getObject("OIU_SUMMARY_RISK", Integer.class));
		account.setRiskUpdateDate(rs.getTimestamp("OIU_RISK_UPDATE_DATE"));
		account.setProvisioningMethodString(rs.getString("OIU_PROV_MECHANISM"));
		account.setProvisioningMethodRisk(rs.getObject("OIU_PROV_MECH_RISK", Integer.class));
		account.setProvisionedBy(rs.getObject("OIU_PROV_BY", Long.class));
		return account;
	}
}
