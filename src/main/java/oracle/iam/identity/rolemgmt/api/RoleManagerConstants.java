package oracle.iam.identity.rolemgmt.api;

/**
 * Names of the Role entity's attributes and of a role grant's attributes.
 */
public interface RoleManagerConstants {

    String ROLE_KEY = "Role Key";
    String ROLE_NAME = "Role Name";
    String ROLE_DISPLAY_NAME = "Role Display Name";
    /** The role's user membership rule. */
    String ROLE_USER_MEMBERSHIP_RULE = "User Membership Rule";
    /** "1" on a grant that a membership rule made, else "0". */
    String ROLE_GRANT_RULE_BASED = "usg_rule_based";
    /** The keys of the rules behind rule-made grants (an orchestration parameter). */
    String ROLE_GRANT_RULE_KEY = "rul_key";
}
