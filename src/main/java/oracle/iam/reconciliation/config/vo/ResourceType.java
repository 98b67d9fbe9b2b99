package oracle.iam.reconciliation.config.vo;

/**
 * The kinds of reconciled resources.
 */
public enum ResourceType {
    User, Organization, Role, RoleRole, RoleUser, Account
}
