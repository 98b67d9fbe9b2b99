package oracle.iam.reconciliation.impl.config;

/**
 * Adds nothing, so user profiles get only the base validation.
 */
public class UserProfileValidator extends ProfileValidator {
}
