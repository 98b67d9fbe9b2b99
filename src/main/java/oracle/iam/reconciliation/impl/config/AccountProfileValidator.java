package oracle.iam.reconciliation.impl.config;

/**
 * Adds nothing, so account profiles get only the base validation.
 */
public class AccountProfileValidator extends ProfileValidator {
}
