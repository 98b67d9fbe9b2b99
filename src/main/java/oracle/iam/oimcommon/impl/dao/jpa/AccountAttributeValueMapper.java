/*
 * Turns one row of the shared entitlement-assignment query into a full AccountAttributeValue,
 * reading every column by name, so the select list must expose ENT_ASSIGN_KEY, USR_KEY, OIU_KEY,
 * SDK_NAME, UD_CHILD_KEY and the risk columns under those exact labels.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

import org.springframework.jdbc.core.RowMapper;

class AccountAttributeValueMapper implements RowMapper {
    public Object mapRow(ResultSet rs, int i) throws SQLException {
        AccountAttributeValue aa = new AccountAttributeValue();

        aa.setId(rs.getLong("ENT_ASSIGN_KEY"));
        aa.setUserId(rs.getLong("USR_KEY"));
        aa.setAccountId(rs.getLong("OIU_KEY"));

        aa.setAttributeId(rs.getLong("SDC_KEY"));
        aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));

        aa.setAttributeValue(rs.getString("ENTITY_DISPLAY_NAME"));

        // getInt, getLong and getBoolean return 0 or false for SQL NULL, so unset risk, decision
        // and provisioned-by columns arrive as 0 or false, not null.
        aa.setSummaryRisk(rs.getInt("ENT_ASSIGN_SUMMARY_RISK"));
        aa.setItemRisk(rs.getInt("ENT_ASSIGN_ITEM_RISK"));

        aa.setOpenSodViolations(rs.getBoolean("ENT_ASSIGN_OPEN_SOD_VIOLATION"));

        aa.setLastCertificationDecision(rs.getInt("ENT_ASSIGN_LAST_CERT_DECISION"));
        aa.setLastCertificationRisk(rs.getInt("ENT_ASSIGN_LAST_CERT_RISK"));


        aa.setRiskUpdateDate(rs.getTimestamp("ENT_ASSIGN_RISK_UPDATE_DATE"));


        // The mechanism stays as text here; the DAO methods convert it to an integer afterwards.
        aa.setProvisioningMethodString(rs.getString("ENT_ASSIGN_PROV_MECHANISM"));
        aa.setProvisionedBy(rs.getLong("ENT_ASSIGN_PROV_BY"));
        aa.setProvisioningMethodRisk(rs.getInt("ENT_ASSIGN_PROV_MECH_RISK"));

        aa.setUdChildName(rs.getString("SDK_NAME"));
        aa.setUdChildKey(rs.getLong("UD_CHILD_KEY"));
        aa.setUdChildValueColumnName(rs.getString("SDC_NAME"));

        aa.setAttributeLabel(rs.getString("SDC_LABEL"));
        aa.setAttributeName(rs.getString("SDC_NAME"));
        return aa;
    }
}
