package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * The user attributes that a password policy looks at, by the User entity's attribute names.
 */
public class UserInfo implements Serializable {

    private final Map<String, Object> attributes;

    public UserInfo(Map<String, Object> attributes) {
        this.attributes = new HashMap<String, Object>(attributes);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getUserKey() {
        return value(AttributeName.USER_KEY);
    }

    public String getLoginID() {
        return value(AttributeName.USER_LOGIN);
    }

    public String getFirstName() {
        return value(AttributeName.FIRSTNAME);
    }

    public String getLastName() {
        return value(AttributeName.LASTNAME);
    }

    private String value(AttributeName name) {
        Object value = attributes.get(name.getId());
        return value == null ? null : value.toString();
    }
}
