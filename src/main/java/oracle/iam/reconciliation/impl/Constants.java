package oracle.iam.reconciliation.impl;

/**
 * Names that reconciliation shares.
 */
public interface Constants {

    /** The operation of an event that deletes its entity. */
    String DELETE = "DELETE";

    /** The role attribute that names a role. */
    String ENTITYATTRIB_ROLE_NAME = "Role Name";
}
