/*
 * A Spring JDBC RowMapper that turns one USG role-grant row into a RoleGrant. The column labels it
 * reads must all appear in the query's select list, as in RoleGrantDaoImpl's shared query. It also
 * derives the numeric provisioning method from the stored string.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.RoleGrant;

import org.springframework.jdbc.core.RowMapper;

class RolaGrantMapper implements RowMapper
{
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        RoleGrant roleGrant = new RoleGrant();
        // JDBC getLong, getInt and getBoolean return 0 or false for SQL NULL. A missing rule or
        // request key therefore arrives as 0 rather than null.
        roleGrant.setRoleId(rs.getLong("UGP_KEY"));
        roleGrant.setUserId(rs.getLong("USR_KEY"));
        roleGrant.setRuleKey(rs.getLong("RUL_KEY"));
        roleGrant.setRequestKey(rs.getLong("REQUEST_KEY"));
        roleGrant.setItemRisk(rs.getInt("USG_ITEM_RISK"));
        roleGrant.setRuleBased(rs.getBoolean("USG_RULE_BASED"));
        roleGrant.setDataLevel(rs.getInt("USG_DATA_LEVEL"));
        roleGrant.setCreateDate(rs.getTimestamp("USG_CREATE"));
        roleGrant.setCreatedBy(rs.getLong("USG_CREATEBY"));
        roleGrant.setUpdateDate(rs.getTimestamp("USG_UPDATE"));
        roleGrant.setUpdatedBy(rs.getLong("USG_UPDATEBY"));
        roleGrant.setNote(rs.getString("USG_NOTE"));
        roleGrant.setSummaryRisk(rs.getInt("USG_SUMMARY_RISK"));
        roleGrant.setOpenSod(rs.getBoolean("USG_OPEN_SOD_VIOLATION"));
        roleGrant.setLastCertificationDecision(rs.getInt("USG_LAST_CERT_DECISION"));
        roleGrant.setLastCertificationRisk(rs.getInt("USG_LAST_CERT_RISK"));
        roleGrant.setRiskUpdateDate(rs.getTimestamp("USG_RISK_UPDATE_DATE"));
        roleGrant.setProvisioningMethodString(rs.getString("USG_PROV_MECHANISM"));
        // Converts the string read just above with RiskUtils, so a RoleGrant carries both forms of
        // the provisioning method.
        Integer provMechAsInt = RiskUtils.provMethToInteger(roleGrant.getProvisioningMethodString());
        roleGrant.setProvisioningMethod(provMechAsInt);
        roleGrant.setProvisioningMethodRisk(rs.getInt("USG_PROV_MECH_RISK"));
        roleGrant.setProvisionedBy(rs.getLong("USG_PROV_BY"));
        return roleGrant;
    }

}
