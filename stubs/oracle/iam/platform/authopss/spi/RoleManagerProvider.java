/*
 * Stand-in for the authorization service's role SPI: what it asks the role service about users'
 * roles.
 */
package oracle.iam.platform.authopss.spi;

import java.util.List;

public interface RoleManagerProvider {

    List<String> getUserMemberships(String userKey, boolean directAndIndirect);

    boolean grantRole(String userId, String roleKey);

    boolean revokeRole(String userId, String roleKey);

    boolean isRoleGrantedToUser(String userId, String roleKey);
}
