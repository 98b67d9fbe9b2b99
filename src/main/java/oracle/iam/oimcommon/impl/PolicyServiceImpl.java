/*
 * Builds each policy of a role in steps. One query finds the policies linked to the role through
 * POG. Then, for each policy, three more queries load its resource objects, its application
 * instances and its form-data entitlement values. The entitlement values get their catalog entries
 * through IDCCatalogUtil, set by setIdcCatalogUtil, and each value's item risk is copied from that
 * catalog. A single JdbcTemplate made per call serves every query.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.PolicyAttributeValue;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The access policies of a role (POL through POG): the resource objects each gives (POP), the
 * application instances of those objects and the entitlements that its form data names (a POF
 * value that is the code of an ENT_LIST entry of the form), with their catalog entries.
 */
public class PolicyServiceImpl implements PolicyService {

	private IDCCatalogUtil idcCatalogUtil;

	@Override
	public List<Policy> loadPoliciesByRole(Role role, CertificationCreationContext context) {
		JdbcTemplate jdbc = new JdbcTemplate(Platform.getOperationalDS());
		// Ordering by policy key keeps the returned list in a stable order between calls.
		List<Policy> policies = jdbc.query("SELECT P.POL_KEY, P.POL_NAME FROM POL P JOIN POG G ON G.POL_KEY = P.POL_KEY"
				+ " WHERE G.UGP_KEY = ? ORDER BY P.POL_KEY", (rs, i) -> {
					Policy policy = new Policy();
					policy.setId(rs.getLong(1));
					policy.setName(rs.getString(2));
					return policy;
				}, role.getId());
		// Each policy costs three queries plus one catalog lookup. A role with n policies
		// therefore runs 3n + 1 queries beside the catalog calls; for example, 4 policies give 13.
		for (Policy policy : policies) {
			policy.setResources(jdbc.query("SELECT O.OBJ_KEY, O.OBJ_NAME FROM POP JOIN OBJ O ON O.OBJ_KEY = POP.OBJ_KEY"
					+ " WHERE POP.POL_KEY = ?", (rs, i) -> {
						Resource resource = new Resource();
						resource.setId(rs.getLong(1));
						resource.setName(rs.getString(2));
						return resource;
					}, policy.getId()));
			// Instances are reached through the resource object they belong to. A policy that
			// gives one object with two instances therefore lists both.
			policy.setApplicationInstances(jdbc.query("SELECT A.APP_INSTANCE_KEY, A.APP_INSTANCE_NAME, A.DISPLAY_NAME FROM POP"
					+ " JOIN APP_INSTANCE A ON A.OBJ_KEY = POP.OBJ_KEY WHERE POP.POL_KEY = ?", (rs, i) -> {
						ApplicationInstance app = new ApplicationInstance();
						app.setId(rs.getLong(1));
						app.setName(rs.getString(2));
						app.setDisplayName(rs.getString(3));
						return app;
					}, policy.getId()));
			// A POF row matches an entitlement only when the form key (SDK_KEY) and the code both
			// equal the row's field value. The SDC join supplies the attribute key, name and
			// label.
			List<PolicyAttributeValue> values = jdbc.query("SELECT E.ENT_LIST_KEY, E.ENT_CODE, C.SDC_KEY, C.SDC_NAME, C.SDC_LABEL"
					+ " FROM POF F JOIN ENT_LIST E ON E.SDK_KEY = F.SDK_KEY AND E.ENT_CODE = F.POF_FIELD_VALUE"
					+ " JOIN SDC C ON C.SDC_KEY = E.SDC_KEY WHERE F.POL_KEY = ?", (rs, i) -> {
						PolicyAttributeValue value = new PolicyAttributeValue();
						value.setAttributeValueId(rs.getLong(1));
						value.setAttributeValue(rs.getString(2));
						value.setAttributeId(rs.getLong(3));
						value.setAttributeName(rs.getString(4));
						value.setAttributeLabel(rs.getString(5));
						return value;
					}, policy.getId());
			// The entitlement keys are gathered so that catalogs are fetched in one call per
			// policy. When the policy names no entitlement, an empty list is passed on.
			List<Long> ids = new ArrayList<Long>();
			for (PolicyAttributeValue value : values) {
				ids.add(value.getAttributeValueId());
			}
			Map<Long, Catalog> catalogs = new HashMap<Long, Catalog>();
			for (Catalog catalog : idcCatalogUtil.findCatalogs(OIMType.Entitlement, ids)) {
				// Catalog entity keys are strings, so they are parsed back to Long to match
				// ENT_LIST_KEY.
				catalogs.put(Long.parseLong(catalog.getEntityKey()), catalog);
			}
			for (PolicyAttributeValue value : values) {
				value.setCatalog(catalogs.get(value.getAttributeValueId()));
				// A value without a catalog entry keeps a null catalog and a null item risk rather
				// than failing.
				value.setItemRisk(value.getCatalog() == null ? null : value.getCatalog().getItemRisk());
			}
			policy.setAttributeValues(values);
		}
		return policies;
	}

	/**
	 * This must be set before loadPoliciesByRole, whose catalog step dereferences the field.
	 */
	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}
}
