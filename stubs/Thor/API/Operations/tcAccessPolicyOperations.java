/*
 * Stand-in for the legacy engine's access policy API: policies are POL rows, found by the
 * attributes "Access Policies.Key" (POL_KEY) and "Access Policies.Name" (POL_NAME); the form data
 * that a policy gives an object's form are its POF rows (field name and value).
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.vo.AccessPolicyResourceData;

import oracle.iam.platform.Platform;

public class tcAccessPolicyOperations implements tcAccessPolicyOperationsIntf {

    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put("Access Policies.Key", "POL_KEY");
        COLUMNS.put("Access Policies.Name", "POL_NAME");
    }

    public tcResultSet findAccessPolicies(Map filter) throws tcAPIException {
        return ResultRows.find(COLUMNS, "POL", filter);
    }

    public AccessPolicyResourceData getDataSpecifiedForObject(long policyKey, long objectKey, long formKey) throws tcAPIException {
        HashMap<String, String> data = new HashMap<String, String>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT POF_FIELD_NAME, POF_FIELD_VALUE FROM POF WHERE POL_KEY = ? AND OBJ_KEY = ? AND SDK_KEY = ?")) {
            ps.setLong(1, policyKey);
            ps.setLong(2, objectKey);
            ps.setLong(3, formKey);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    data.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage());
        }
        return data.isEmpty() ? null : new AccessPolicyResourceData(data);
    }
}
