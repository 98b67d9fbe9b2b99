/*
 * Stand-in for the authorization service's admin-role membership: a user's admin role in an
 * organization's scope.
 */
package oracle.iam.platform.authopss.vo;

public class AdminRoleMembership {
}
