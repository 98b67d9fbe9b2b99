/*
 * Contract for resetting a user's password by login, optionally with control values.
 */
package oracle.iam.passwordmgmt.internal.api;

import java.util.Map;

/**
 * Resets users' passwords.
 */
public interface PasswordManager {

    void resetPassword(String userLoginID);

    void resetPassword(String userLoginID, Map<String, Object> controls);
}
