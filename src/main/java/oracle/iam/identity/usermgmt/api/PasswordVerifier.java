package oracle.iam.identity.usermgmt.api;

import oracle.iam.identity.exception.PasswordVerificationException;

/** A plug-in that checks a user's current password. */
public interface PasswordVerifier {

    boolean isOldPasswordCorrect(String userKey, String userLogin, char[] password) throws PasswordVerificationException;
}
