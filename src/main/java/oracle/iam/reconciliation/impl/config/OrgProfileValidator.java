package oracle.iam.reconciliation.impl.config;

/**
 * Validates organization profiles using only the inherited base checks.
 */
public class OrgProfileValidator extends ProfileValidator {
}
