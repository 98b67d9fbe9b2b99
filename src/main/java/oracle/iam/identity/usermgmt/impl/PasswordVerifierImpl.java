/*
 * Checks a claimed current password by reading the stored password for the login and comparing
 * them character by character.
 */
package oracle.iam.identity.usermgmt.impl;

import java.util.Arrays;

import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.passwordmgmt.domain.PasswordManager;

/** The verifier that system property OIM.OldPasswordValidator names: the password is the user's stored one. */
public class PasswordVerifierImpl implements PasswordVerifier {

    @Override
    public boolean isOldPasswordCorrect(String userKey, String userLogin, char[] password) throws PasswordVerificationException {
        try {
            String stored = new PasswordManager().getUserPasswordFromDB(userLogin, true);
            // A missing stored password gives false; a null password against a stored one also
            // gives false.
            return stored != null && Arrays.equals(stored.toCharArray(), password);
        } catch (RuntimeException e) {
            // Runtime failures of the read become a PasswordVerificationException keeping message
            // and cause.
            throw new PasswordVerificationException(e.getMessage(), e, null);
        }
    }
}
