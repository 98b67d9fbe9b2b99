package oracle.iam.selfservice.exception;

/**
 * A self-service failure: the user's account was locked by an administrator.
 */
public class UserAccountLockedByAdminException extends AuthSelfServiceException {

    public UserAccountLockedByAdminException(String message) {
        super(message);
    }
}
