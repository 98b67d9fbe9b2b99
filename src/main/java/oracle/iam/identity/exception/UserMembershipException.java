package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The role memberships of a user could not be read.
 */
public class UserMembershipException extends SuperException {

    public UserMembershipException(String message) {
        super(message);
    }

    public UserMembershipException(Throwable cause) {
        super(cause);
    }

    public UserMembershipException(String message, Throwable cause) {
        super(message, cause);
    }
}
