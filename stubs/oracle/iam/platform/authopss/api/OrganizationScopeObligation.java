/*
 * Stand-in for the authorization service's organization scope obligation.
 */
package oracle.iam.platform.authopss.api;

public interface OrganizationScopeObligation extends ScopeObligation {

    /** The organizations in scope with those below them. */
    java.util.Set<String> getOrganizationsWithHierarchy();

    /** The organizations in scope without those below them. */
    java.util.Set<String> getOrganizationsWithOutHierarchy();
}
