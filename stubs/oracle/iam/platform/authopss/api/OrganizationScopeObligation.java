/*
 * Stand-in for the authorization service's organization scope obligation.
 */
package oracle.iam.platform.authopss.api;

public interface OrganizationScopeObligation extends ScopeObligation {
}
