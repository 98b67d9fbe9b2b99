package oracle.iam.identity.orgmgmt.internal.api;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;

/**
 * The organization service as the other services call it, without access checks.
 */
public interface OrganizationManagerInternal extends OrganizationManager {
}
