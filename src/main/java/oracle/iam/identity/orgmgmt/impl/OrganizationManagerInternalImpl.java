package oracle.iam.identity.orgmgmt.impl;

import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;

/**
 * The organization service for the other services: the organization service without its access
 * checks.
 */
public class OrganizationManagerInternalImpl extends OrganizationManagerImpl implements OrganizationManagerInternal {

	@Override
	protected boolean isAuthorizationCheckRequired() {
		return false;
	}
}
