package oracle.iam.reconciliation.config.vo;

/**
 * The actions of reconciliation rules that assign an event to a user.
 */
public enum Action {
    assignToAdminWithLeastLoad, assignToAuthWithHighestPriority, assignToAuthWithLeastLoad
}
