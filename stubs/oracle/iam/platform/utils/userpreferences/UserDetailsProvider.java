/*
 * Stand-in for the platform's extension point that supplies a user's details (preferences).
 */
package oracle.iam.platform.utils.userpreferences;

import java.util.Map;

public interface UserDetailsProvider {

    Map<String, Object> getUserDetails(String userLogin) throws UserDetailsException;
}
