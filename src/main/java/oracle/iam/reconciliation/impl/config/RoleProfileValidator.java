package oracle.iam.reconciliation.impl.config;

/**
 * Adds nothing, so role profiles get only the base validation.
 */
public class RoleProfileValidator extends ProfileValidator {
}
