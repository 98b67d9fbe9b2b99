/*
 * Holds a user's attributes in one map keyed by the User entity's attribute ids, with typed
 * getters and setters that read and write those keys, plus the manager's login and e-mail kept as
 * separate fields. Each getter goes through value(), which turns whatever object is stored into
 * its string form, so the map may hold non-string values.
 */
package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * The user attributes that password policies and password notifications look at, by the User
 * entity's attribute names, with the user's manager's login and e-mail address.
 */
public class UserInfo implements Serializable {

    /**
     * The single store behind every attribute getter and setter; getAttributes returns this same
     * map, so a caller's changes to it are seen by the getters.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Kept outside the map, so neither manager field appears in getAttributes.
     */
    private String managerLoginID;
    private String managerEmailID;

    public UserInfo() {
    }

    /**
     * Copies the entries in rather than keeping the caller's map; passing null makes putAll throw
     * NullPointerException.
     */
    public UserInfo(Map<String, Object> attributes) {
        this.attributes.putAll(attributes);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getUserKey() {
        return value(AttributeName.USER_KEY);
    }

    /**
     * A null userKey is stored as a null value under the key, and getUserKey then returns null.
     */
    public void setUserKey(String userKey) {
        attributes.put(AttributeName.USER_KEY.getId(), userKey);
    }

    public String getLoginID() {
        return value(AttributeName.USER_LOGIN);
    }

    public void setLoginID(String loginID) {
        attributes.put(AttributeName.USER_LOGIN.getId(), loginID);
    }

    public String getFirstName() {
        return value(AttributeName.FIRSTNAME);
    }

    public void setFirstName(String firstName) {
        attributes.put(AttributeName.FIRSTNAME.getId(), firstName);
    }

    public String getLastName() {
        return value(AttributeName.LASTNAME);
    }

    public void setLastName(String lastName) {
        attributes.put(AttributeName.LASTNAME.getId(), lastName);
    }

    public String getUserEmailID() {
        return value(AttributeName.EMAIL);
    }

    public void setUserEmailID(String email) {
        attributes.put(AttributeName.EMAIL.getId(), email);
    }

    public String getNonMTUserLoginID() {
        return value(AttributeName.NON_MT_USER_LOGIN);
    }

    public void setNonMTUserLoginID(String login) {
        attributes.put(AttributeName.NON_MT_USER_LOGIN.getId(), login);
    }

    public String getTenantName() {
        return value(AttributeName.TENANT_NAME);
    }

    public void setTenantName(String tenantName) {
        attributes.put(AttributeName.TENANT_NAME.getId(), tenantName);
    }

    public String getManagerKey() {
        return value(AttributeName.MANAGER_KEY);
    }

    public void setManagerKey(String managerKey) {
        attributes.put(AttributeName.MANAGER_KEY.getId(), managerKey);
    }

    public String getManagerLoginID() {
        return managerLoginID;
    }

    public void setManagerLoginID(String managerLoginID) {
        this.managerLoginID = managerLoginID;
    }

    public String getManagerEmailID() {
        return managerEmailID;
    }

    public void setManagerEmailID(String managerEmailID) {
        this.managerEmailID = managerEmailID;
    }

    /**
     * Looks up the attribute's id and converts the value with toString, so a Long key 42 stored
     * through getAttributes comes back as "42"; a missing key or null value gives null.
     */
    private String value(AttributeName name) {
        Object value = attributes.get(name.getId());
        return value == null ? null : value.toString();
    }
}
