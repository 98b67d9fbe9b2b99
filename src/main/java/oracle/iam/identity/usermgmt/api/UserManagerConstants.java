package oracle.iam.identity.usermgmt.api;

/**
 * Names of the User entity's attributes, the values they take and the operations on a user.
 */
public interface UserManagerConstants {

    public enum AttributeName {
        USER_KEY("usr_key"),
        USER_LOGIN("User Login"),
        FIRSTNAME("First Name"),
        LASTNAME("Last Name"),
        MIDDLENAME("Middle Name"),
        EMAIL("Email"),
        PHONE_NUMBER("Telephone Number"),
        PASSWORD("usr_password"),
        STATUS("Status"),
        ACCOUNT_STATUS("Locked"),
        ACCOUNT_LOCKED_ON("Locked On"),
        MANUALLY_LOCKED("Manually Locked"),
        TENANT_NAME("Tenant Name"),
        USER_ORGANIZATION("act_key");

        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public enum AttributeValues {
        USER_STATUS_ACTIVE("Active"),
        USER_STATUS_DELETED("Deleted"),
        AUTO_GENERATED_TRUE("true");

        private final String id;

        AttributeValues(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public enum Operations {
        CREATE, MODIFY, DELETE, ENABLE, DISABLE, LOCK, UNLOCK
    }
}
