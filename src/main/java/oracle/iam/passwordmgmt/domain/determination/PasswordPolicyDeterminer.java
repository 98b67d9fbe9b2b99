package oracle.iam.passwordmgmt.domain.determination;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.impl.PasswordPolicyDAO;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Finds the policy that applies to a user: the one of the user's organization (ACT.PWR_KEY; where
 * the attributes name no organization, that of the stored user whose key they carry), else
 * the system default, the policy that system property OIM.DefaultPasswordPolicy names (a policy
 * without rules when there is none); for accounts of a resource object, the object's own (OBJ.PWR_KEY)
 * comes first.
 */
public class PasswordPolicyDeterminer {

    public static final String DEFAULT_POLICY_PROPERTY = "OIM.DefaultPasswordPolicy";

    public PasswordPolicy determine(Map<String, Object> userAttributes) {
        Object organization = userAttributes == null ? null : userAttributes.get(AttributeName.USER_ORGANIZATION.getId());
        Object userKey = userAttributes == null ? null : userAttributes.get(AttributeName.USER_KEY.getId());
        if (organization == null && userKey != null) {
            organization = read("SELECT ACT_KEY FROM USR WHERE USR_KEY = ?", Long.valueOf(userKey.toString()));
        }
        if (organization != null) {
            Object key = read("SELECT PWR_KEY FROM ACT WHERE ACT_KEY = ?", Long.valueOf(organization.toString()));
            if (key != null) {
                PasswordPolicy policy = new PasswordPolicyDAO().getDetails(((Number) key).longValue());
                if (policy != null) {
                    return policy;
                }
            }
        }
        return determineSystemDefaultPolicy();
    }

    /** The policy for accounts of a resource object: the object's own (OBJ.PWR_KEY) where it has one, else the user's. */
    public PasswordPolicy determine(String objectName, Map<String, Object> userAttributes) {
        Object key = objectName == null ? null : read("SELECT PWR_KEY FROM OBJ WHERE OBJ_NAME = ?", objectName);
        PasswordPolicy policy = key == null ? null : new PasswordPolicyDAO().getDetails(((Number) key).longValue());
        return policy != null ? policy : determine(userAttributes);
    }

    public PasswordPolicy determineSystemDefaultPolicy() {
        Object name = read("SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = ?", DEFAULT_POLICY_PROPERTY);
        PasswordPolicy policy = name == null ? null : new PasswordPolicyDAO().getDetails(name.toString());
        return policy != null ? policy : new PasswordPolicy(new PasswordPolicyInfo());
    }

    private static Object read(String sql, Object value) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
