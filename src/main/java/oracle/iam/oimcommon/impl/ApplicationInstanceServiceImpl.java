/*
 * Reads application instances and their entitlement links with Spring's NamedParameterJdbcTemplate
 * over the platform's operational data source, building a fresh template for each query.
 * getApplicationInstancesByIds loads instance rows joined to their resource type, then attaches
 * catalog entries fetched through IDCCatalogUtil. That collaborator must be set through
 * setIdcCatalogUtil before that method runs. The two high-risk filters share the private keys
 * helper, which binds the key set and the high risk level and returns the matching keys as a set.
 * Empty input returns an empty collection before any query is sent.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Application instances (APP_INSTANCE, the resource type their OBJ) with their catalog entries. Collaborators are set. */
public class ApplicationInstanceServiceImpl implements ApplicationInstanceService {

	private IDCCatalogUtil idcCatalogUtil;

	@Override
	public List<ApplicationInstance> getApplicationInstancesByIds(List<Long> ids) {
		if (ids.isEmpty()) {
			return new ArrayList<ApplicationInstance>();
		}
		List<ApplicationInstance> apps = new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(
				"SELECT A.APP_INSTANCE_KEY, A.APP_INSTANCE_NAME, A.DISPLAY_NAME, O.OBJ_NAME FROM APP_INSTANCE A"
						+ " JOIN OBJ O ON O.OBJ_KEY = A.OBJ_KEY WHERE A.APP_INSTANCE_KEY IN ( :keys )", Map.of("keys", ids), (rs, i) -> {
					ApplicationInstance app = new ApplicationInstance();
					app.setId(rs.getLong(1));
					app.setName(rs.getString(2));
					app.setDisplayName(rs.getString(3));
					app.setResourceType(rs.getString(4));
					return app;
				});
		// Catalog entries carry their entity key as a string, so it is parsed back to a Long to
		// match the instance id. An instance with no catalog entry gets a null catalog, and a
		// non-numeric entity key throws NumberFormatException.
		Map<Long, Catalog> catalogs = new HashMap<Long, Catalog>();
		for (Catalog catalog : idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, ids)) {
			catalogs.put(Long.parseLong(catalog.getEntityKey()), catalog);
		}
		for (ApplicationInstance app : apps) {
			app.setCatalog(catalogs.get(app.getId()));
		}
		return apps;
	}

	/** The given entitlements (ENT_LIST) by the application instance they belong to. */
	@Override
	public Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds) {
		Map<Long, List<Long>> map = new HashMap<Long, List<Long>>();
		if (entitlementIds.isEmpty()) {
			return map;
		}
		new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(
				"SELECT APP_INSTANCE_KEY, ENT_LIST_KEY FROM ENT_LIST WHERE ENT_LIST_KEY IN ( :keys )",
				Map.of("keys", entitlementIds), rs -> {
					// Each row appends its entitlement key to its instance's list, creating the
					// list on first sight. For example, rows (7,100), (7,101) and (9,200) give
					// {7=[100,101], 9=[200]}. Entitlement keys with no ENT_LIST row simply do not
					// appear.
					map.computeIfAbsent(rs.getLong(1), k -> new ArrayList<Long>()).add(rs.getLong(2));
				});
		return map;
	}

	/** Those of the instances whose catalog item has the high risk. */
	@Override
	public Set<Long> filterHighItemRiskEndpointIds(Set<Long> appInstanceIds) {
		// CATALOG keys entities as strings, so the instance key is cast to VARCHAR for the join.
		// Only instances whose own catalog item has the high risk level survive.
		return keys(appInstanceIds, "SELECT A.APP_INSTANCE_KEY FROM APP_INSTANCE A JOIN CATALOG C ON C.ENTITY_TYPE = 'ApplicationInstance'"
				+ " AND C.ENTITY_KEY = CAST(A.APP_INSTANCE_KEY AS VARCHAR(256)) WHERE C.ITEM_RISK = :high AND A.APP_INSTANCE_KEY IN ( :keys )");
	}

	/** Those of the instances that have an entitlement whose catalog item has the high risk. */
	@Override
	public Set<Long> filterHighItemRiskEntitlementEndpointIds(Set<Long> appInstanceIds) {
		// DISTINCT lists an instance once, however many of its entitlements are high risk. The
		// HashSet in keys would also fold any duplicates.
		return keys(appInstanceIds, "SELECT DISTINCT E.APP_INSTANCE_KEY FROM ENT_LIST E JOIN CATALOG C ON C.ENTITY_TYPE = 'Entitlement'"
				+ " AND C.ENTITY_KEY = CAST(E.ENT_LIST_KEY AS VARCHAR(256)) WHERE C.ITEM_RISK = :high AND E.APP_INSTANCE_KEY IN ( :keys )");
	}

	/**
	 * Binds :keys to the given set and :high to the high risk level. Both queries passed in use
	 * both names.
	 */
	private static Set<Long> keys(Set<Long> appInstanceIds, String query) {
		if (appInstanceIds.isEmpty()) {
			return new HashSet<Long>();
		}
		return new HashSet<Long>(new NamedParameterJdbcTemplate(Platform.getOperationalDS()).queryForList(query,
				Map.of("keys", appInstanceIds, "high", RiskConstants.RISK_LEVEL_HIGH), Long.class));
	}

	/**
	 * This must be called before getApplicationInstancesByIds, whose catalog step dereferences the
	 * field.
	 */
	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}
}
