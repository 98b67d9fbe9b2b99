package oracle.iam.reconciliation.impl;

/**
 * An organization's parent organization: name to key and back.
 */
public class ParentOrgNameToKeyTransformer extends OrgNameToKeyTransformer {
}
