package oracle.iam.passwordmgmt.domain.repository;

import oracle.iam.passwordmgmt.vo.UserInfo;

/**
 * Reads the user attributes that password policies look at.
 */
public interface UserRepository {

    /** The user of the login, null when there is none. */
    UserInfo getUserInfo(String userLogin);

    /** The user of the login (isUserLogin) or of the key. */
    UserInfo getUserInfo(String userID, boolean isUserLogin);

    /** The user of the login with its e-mail address and its manager's login and e-mail address, null when there is none. */
    UserInfo getUserAndManagerInfo(String userLogin);
}
