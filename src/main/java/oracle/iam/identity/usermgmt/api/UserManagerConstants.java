/*
 * Gathers the strings under which User entity attributes are stored, the string values some of
 * them take, and the names of user operations; each attribute and value constant gives its string
 * through getId.
 */
package oracle.iam.identity.usermgmt.api;

/**
 * Names of the User entity's attributes, the values they take and the operations on a user.
 */
public interface UserManagerConstants {

    /**
     * Names mix column-style ids such as usr_key with label-style ids such as User Login; getId is
     * the map key, so USER_LOGIN.getId() is the same "User Login" that
     * UserManagerInternalImpl.login reads literally.
     */
    public enum AttributeName {
        USER_KEY("usr_key"),
        USER_LOGIN("User Login"),
        FIRSTNAME("First Name"),
        LASTNAME("Last Name"),
        MIDDLENAME("Middle Name"),
        EMAIL("Email"),
        LOCALE("usr_locale"),
        PHONE_NUMBER("Telephone Number"),
        PASSWORD("usr_password"),
        STATUS("Status"),
        ACCOUNT_STATUS("Locked"),
        ACCOUNT_LOCKED_ON("Locked On"),
        MANUALLY_LOCKED("Manually Locked"),
        TENANT_NAME("Tenant Name"),
        USER_ORGANIZATION("act_key"),
        MANAGER_KEY("usr_manager_key"),
        DISPLAYNAME("Display Name"),
        USERTYPE("Role"),
        NON_MT_USER_LOGIN("usr_non_mt_login"),
        PASSWORD_GENERATED("Password Generated"),
        ACCOUNT_START_DATE("Start Date"),
        IS_USER_DISABLED("usr_disabled"),
        AUTOMATICALLY_DELETED_ON("Automatically Delete On"),
        USER_UPDATEBY("usr_updateby"),
        ACCOUNT_END_DATE("End Date"),
        COMMONNAME("Common Name"),
        EMPTYPE("Xellerate Type"),
        TENANT_ID("Tenant Id"),
        PWD_RESET_ATTEMPTS_CTR("usr_pwd_reset_attempts_ctr"),
        LOGIN_ATTEMPTS_CTR("usr_login_attempts_ctr"),
        CHANGE_PWD_AT_NEXT_LOGON("usr_change_pwd_at_next_logon"),
        PWD_EXPIRE_DATE("usr_pwd_expire_date"),
        PWD_EXPIRED("usr_pwd_expired"),
        PWD_WARN_DATE("usr_pwd_warn_date"),
        PWD_WARNED("usr_pwd_warned"),
        PWD_MIN_AGE_DATE("usr_pwd_min_age_date");

        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Several constants share an id: USER_DISABLED, ACCOUNT_STATUS_LOCKED, MANUALLY_LOCKED_YES and
     * CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE are all "1", so a stored "1" can only be read against the
     * attribute it came from, never mapped back to one constant.
     */
    public enum AttributeValues {
        USER_STATUS_ACTIVE("Active"),
        USER_STATUS_DELETED("Deleted"),
        USER_STATUS_DISABLED_UNTIL_START_DATE("Disabled Until Start Date"),
        USER_DISABLED("1"),
        USER_NOT_DISABLED("0"),
        AUTO_GENERATED_TRUE("true"),
        USER_STATUS_DISABLED("Disabled"),
        ACCOUNT_STATUS_LOCKED("1"),
        ACCOUNT_STATUS_UNLOCKED("0"),
        MANUALLY_LOCKED_YES("1"),
        PWD_AUTO_GENERATED_FALSE("0"),
        CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE("1"),
        CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE("0");

        private final String id;

        AttributeValues(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * UserManagerInternalImpl passes operation.toString() as the orchestration's operation, so
     * renaming a constant here changes the operation string sent to the orchestration engine.
     */
    public enum Operations {
        CREATE, MODIFY, DELETE, ENABLE, DISABLE, LOCK, UNLOCK,
        ADD_PROXY, UPDATE_PROXY, REMOVE_PROXY, REMOVE_ALL_PROXIES, GET_ALL_PROXIES, CHANGE_PASSWORD,
        RESET_PASSWORD
    }
}
