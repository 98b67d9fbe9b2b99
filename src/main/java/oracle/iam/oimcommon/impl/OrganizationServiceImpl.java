/*
 * Reads organizations from ACT with Spring JDBC templates over the operational data source,
 * mapping every row through the shared ORGANIZATION mapper onto the SELECT column list. The
 * single-organization and key-list lookups run the same query; the single lookup takes the first
 * row of a one-key list. User keys come from USR and role keys from ORG_AVAILABLE_ROLES. The
 * manager lookup is handed to the CertificationUtil bean. No state is kept between calls.
 */
package oracle.iam.oimcommon.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Organizations (ACT, with their parents) and their users (USR.ACT_KEY). */
public class OrganizationServiceImpl implements OrganizationService {

	/**
	 * This column list is shared by every organization query; callers append their own WHERE
	 * clause, and the mapper reads these columns by name.
	 */
	private static final String SELECT = "SELECT ACT_KEY, ACT_NAME, ACT_PARENT_KEY FROM ACT";

	/**
	 * A NULL ACT_PARENT_KEY reads as 0 because JDBC getLong returns 0 for SQL NULL.
	 */
	private static final RowMapper<Organization> ORGANIZATION = (rs, i) -> {
		Organization organization = new Organization();
		organization.setId(rs.getLong("ACT_KEY"));
		organization.setName(rs.getString("ACT_NAME"));
		// the top organization's parent is 0, the root id that the certification code compares parents with
		organization.setParentId(rs.getLong("ACT_PARENT_KEY"));
		return organization;
	};

	@Override
	public Organization getOrganization(Long organizationId) {
		// This runs the key-list query with one key; an unknown key yields an empty list and so
		// null.
		List<Organization> found = getOrganizations(List.of(organizationId));
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<Organization> getOrganizations() {
		return new JdbcTemplate(Platform.getOperationalDS()).query(SELECT, ORGANIZATION);
	}

	@Override
	public List<Organization> getOrganizations(List<Long> organizationIds) {
		return new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(SELECT + " WHERE ACT_KEY IN ( :keys )",
				Map.of("keys", organizationIds), ORGANIZATION);
	}

	@Override
	public Set<String> getAllAttributes() {
		// Exactly two names are returned, the ids of the organization-name and parent-key
		// attributes. Set.of makes the set unmodifiable, so callers cannot add to it.
		return Set.of(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
	}

	@Override
	public List<Long> getUserIdsByOrganizations(List<Long> organizationIds) {
		// Users are matched on their own ACT_KEY, so only direct members of the listed
		// organizations come back, not members of their child organizations.
		return new NamedParameterJdbcTemplate(Platform.getOperationalDS()).queryForList("SELECT USR_KEY FROM USR WHERE ACT_KEY IN ( :keys )",
				Map.of("keys", organizationIds), Long.class);
	}

	/** The roles available to the organizations (ORG_AVAILABLE_ROLES). */
	@Override
	public List<Long> getRoleIdsByOrganizations(List<Long> organizationIds) {
		// DISTINCT returns a role once even when several of the listed organizations offer it.
		return new NamedParameterJdbcTemplate(Platform.getOperationalDS()).queryForList(
				"SELECT DISTINCT UGP_KEY FROM ORG_AVAILABLE_ROLES WHERE ACT_KEY IN ( :keys )", Map.of("keys", organizationIds), Long.class);
	}

	/** The organization's certifier (its attribute "Organization Certifier User Key"), as the certification code reads it. */
	@Override
	public List<Long> getOrganizationManagersAsList(Long organizationId) {
		// The CertificationUtil bean is fetched from the platform on each call rather than held in
		// a field.
		return Platform.getBean(CertificationUtil.class).getOrganizationManagersAsList(organizationId);
	}

	/** The organizations the role is available to (ORG_AVAILABLE_ROLES). */
	@Override
	public List<Organization> getOrganizationsByRole(Long roleId) {
		// The IN subquery returns each organization once, even if ORG_AVAILABLE_ROLES links the
		// role to it more than once. The role key is bound positionally.
		return new JdbcTemplate(Platform.getOperationalDS()).query(
				SELECT + " WHERE ACT_KEY IN (SELECT ACT_KEY FROM ORG_AVAILABLE_ROLES WHERE UGP_KEY = ?)", ORGANIZATION, roleId);
	}
}
