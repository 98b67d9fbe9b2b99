/*
 * A Spring JDBC RowMapper that builds an SdkTableColumn from one row. It reads the key, name,
 * property name and column name, so the query must select columns with exactly those labels.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.SdkTableColumn;

import org.springframework.jdbc.core.RowMapper;

class SDKRowMapper implements RowMapper
{
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        SdkTableColumn sdkTableColumn = new SdkTableColumn();
        sdkTableColumn.setId(rs.getLong("SDK_KEY"));
        sdkTableColumn.setName(rs.getString("SDK_NAME"));
        sdkTableColumn.setPropertyName(rs.getString("PROPERTY_NAME"));
        sdkTableColumn.setColumnName(rs.getString("COLUMN_NAME"));
        return sdkTableColumn;
    }

}
