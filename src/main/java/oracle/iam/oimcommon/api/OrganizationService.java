/*
 * Declares reads of organizations (one, all or a key list), of the user and role keys tied to
 * organizations, of one organization's managers, and of the organizations linked to a role.
 */
package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Set;

import oracle.iam.oimcommon.vo.Organization;

/** Organizations, and the users and roles that belong to them. */
public interface OrganizationService {

	Organization getOrganization(Long organizationId);

	List<Organization> getOrganizations();

	Set<String> getAllAttributes();

	List<Long> getUserIdsByOrganizations(List<Long> organizationIds);

	List<Long> getRoleIdsByOrganizations(List<Long> organizationIds);

	List<Organization> getOrganizations(List<Long> organizationIds);

	List<Long> getOrganizationManagersAsList(Long organizationId);

	List<Organization> getOrganizationsByRole(Long roleId);
}
