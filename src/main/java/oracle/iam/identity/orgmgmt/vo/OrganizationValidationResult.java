package oracle.iam.identity.orgmgmt.vo;

/**
 * The outcome of the validation of an organization operation.
 */
public class OrganizationValidationResult {
}
