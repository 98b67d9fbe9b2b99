package oracle.iam.identity.usermgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.vo.Identity;

/**
 * A user and its attribute values.
 */
public class User extends Identity {

    public User(String entityId) {
        super(entityId);
    }

    /** The user of the key with the attribute values (none for null). */
    public User(String entityId, HashMap<String, Object> attributes) {
        super(entityId);
        if (attributes != null) {
            getAttributes().putAll(attributes);
        }
    }

    /** The user's key. */
    public String getId() {
        return getEntityId();
    }

    public String getStatus() {
        return (String) getAttribute("Status");
    }

    /**
     * The display name; of a multi-language display name, its base value.
     */
    public String getDisplayName() {
        Object displayName = getAttribute("Display Name");
        return (String) (displayName instanceof Map ? ((Map<?, ?>) displayName).get("base") : displayName);
    }

    /** The key of the user's manager (attribute usr_manager_key), as text. */
    public String getManagerKey() {
        Object key = getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        return key == null ? null : key.toString();
    }
}
