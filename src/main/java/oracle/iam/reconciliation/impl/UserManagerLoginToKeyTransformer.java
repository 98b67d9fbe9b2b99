package oracle.iam.reconciliation.impl;

/**
 * A user's manager: login to user key and back.
 */
public class UserManagerLoginToKeyTransformer extends KeyTransformer {

    public UserManagerLoginToKeyTransformer() {
        super("SELECT USR_KEY FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)", "SELECT USR_LOGIN FROM USR WHERE USR_KEY = ?");
    }
}
