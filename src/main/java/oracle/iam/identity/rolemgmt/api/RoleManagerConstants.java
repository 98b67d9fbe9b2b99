package oracle.iam.identity.rolemgmt.api;

/**
 * Names of the Role entity's attributes and of a role grant's attributes, and the role services'
 * error codes.
 */
public interface RoleManagerConstants {

    String ROLE_KEY = "Role Key";
    String ROLE_NAME = "Role Name";
    String ROLE_DISPLAY_NAME = "Role Display Name";
    String ROLE_DESCRIPTION = "Role Description";
    String ROLE_EMAIL = "Role Email";
    String ROLE_OWNER_KEY = "Role Owner Key";
    String ROLE_NAMESPACE = "Role Namespace";
    String ROLE_UNIQUE_NAME = "Role Unique Name";
    String ROLE_LDAP_DN = "LDAP DN";
    String ROLE_LDAP_GUID = "LDAP GUID";
    String ROLE_CATEGORY_KEY = "Role Category Key";
    String ROLE_CATEGORY_NAME = "Role Category Name";
    String ROLE_CATEGORY_DESCRIPTION = "Role Category Description";
    /** The role's user membership rule. */
    String ROLE_USER_MEMBERSHIP_RULE = "User Membership Rule";
    /** "1" on a grant that a membership rule made, else "0". */
    String ROLE_GRANT_RULE_BASED = "usg_rule_based";
    /** The keys of the rules behind rule-made grants (an orchestration parameter). */
    String ROLE_GRANT_RULE_KEY = "rul_key";
    String ROLE_GRANT_START_DATE = "usg_start_date";
    String ROLE_GRANT_END_DATE = "usg_end_date";
    String ROLE_GRANT_REQUEST_KEY = "req_key";
    String ROLE_GRANT_REQUEST_ID = "req_id";
    String PENDING_ROLE_GRANT_START_DATE = "pug_start_date";
    String PENDING_ROLE_GRANT_END_DATE = "pug_end_date";
    String PENDING_ROLE_GRANT_REQUEST_KEY = "pug_req_key";
    String PENDING_ROLE_GRANT_REQUEST_ID = "pug_req_id";

    /** The Role entity's attributes. */
    enum RoleAttributeName {
        KEY(ROLE_KEY), NAME(ROLE_NAME), DISPLAY_NAME(ROLE_DISPLAY_NAME), DESCRIPTION(ROLE_DESCRIPTION),
        OWNER_KEY(ROLE_OWNER_KEY), USER_MEMBERSHIP_RULE(ROLE_USER_MEMBERSHIP_RULE), DATA_LEVEL("Role Data Level");

        private final String id;

        RoleAttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** A role grant's attributes. */
    enum RoleGrantAttributeName {
        DATA_LEVEL("usg_data_level");

        private final String id;

        RoleGrantAttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** The role services' error codes: the validation handler's name checks and the service's own. */
    enum ErrorCodes {
        ROLE_WITH_NAME_EXISTS("IAM-3056132"), ROLE_WITH_NAME_EXISTS_HIERARCHY("IAM-3056117"),
        ROLE_WITH_NAME_EXISTS_NAMESPACE("IAM-3056127"), CANNOT_FIND_ROLES("IAM-3056005"),
        NO_SUCH_ROLE_EXISTS("IAM-3056008"), EXCEPTION_WHILE_EXECUTING_OPERATION("IAM-3056100"),
        FAILED_DUE_TO_VALIDATION("IAM-3056101"), RESULT_OF_OPERATION_IS("IAM-3056102"),
        SUBMITTED_ORCH_REQUEST("IAM-3056103"), CREATE_PARAMS("IAM-3056105"), MODIFY_PARAMS("IAM-3056106");

        private final String id;

        ErrorCodes(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
