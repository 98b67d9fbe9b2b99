package oracle.iam.identity.orgmgmt.api;

/**
 * Names of the Organization entity's attributes, values, operations and error codes.
 */
public interface OrganizationManagerConstants {

    /** The attribute that holds the key of the parent organization. */
    String PARENT_ORG_KEY = "parent_key";

    /** The attribute that holds the user membership rule. */
    String ORGANIZATION_USER_MEMBERSHIP_RULE = "User Membership Rule";

    /** The attribute that holds the rule of the roles available to the organization. */
    String ORGANIZATION_AVAILABLE_ROLES_RULE = "Available Roles Rule";

    /** The orchestration parameter that holds a rule's value before its change. */
    String OLD_RULE_VALUE = "oldRuleValue";

    public enum AttributeName {
        ID_FIELD("act_key"),
        ORG_NAME("Organization Name"),
        ORG_PARENT_KEY(PARENT_ORG_KEY),
        ORG_MEMBERSHIP_RULE(ORGANIZATION_USER_MEMBERSHIP_RULE),
        ORG_STATUS("Organization Status"),
        ORG_TYPE("Organization Customer Type"),
        ORG_CERTIFIER_USER_KEY("Organization Certifier User Key");

        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public enum AttributeValue {
        ORG_STATUS_ACTIVE("Active"),
        ORG_STATUS_DISABLED("Disabled"),
        ORG_STATUS_DELETED("Deleted");

        private final String id;

        AttributeValue(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** The orchestrations of the Organization entity, by their operation names. */
    public enum Operations {
        CREATE, MODIFY, DELETE, ENABLE, DISABLE, SET_MEMBERSHIP_RULE
    }

    /** The privileges that an access-denied message names. */
    public enum Privilege {
        CREATE, MODIFY_ORGANIZATION_STATUS;

        public String getId() {
            return name();
        }
    }

    public enum ErrorCodes {
        ORG_ALREADY_DELETED, ORG_ENABLE_FAILED
    }
}
