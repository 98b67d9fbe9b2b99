/*
 * Turns a row holding SDC_KEY, ENT_LIST_KEY, SDC_LABEL and SDC_NAME into an AccountAttributeValue
 * that carries only the attribute's identity and naming, with no account or risk data.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

import org.springframework.jdbc.core.RowMapper;

class AccountAttributeValueLiteMapper implements RowMapper {
    public Object mapRow(ResultSet rs, int i) throws SQLException {
        AccountAttributeValue aa = new AccountAttributeValue();

        aa.setAttributeId(rs.getLong("SDC_KEY"));
        aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));
        aa.setAttributeLabel(rs.getString("SDC_LABEL"));
        aa.setAttributeName(rs.getString("SDC_NAME"));
        return aa;
    }
}
