package oracle.iam.reconciliation.impl;

/**
 * A user's organization: name to key and back.
 */
public class OrgNameToKeyTransformer extends KeyTransformer {

    public OrgNameToKeyTransformer() {
        super("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = ?", "SELECT ACT_NAME FROM ACT WHERE ACT_KEY = ?");
    }
}
