/*
 * Stand-in for the platform's failure to read a user's details.
 */
package oracle.iam.platform.utils.userpreferences;

import oracle.iam.platform.utils.SuperException;

public class UserDetailsException extends SuperException {

    public UserDetailsException(String message) {
        super(message);
    }
}
