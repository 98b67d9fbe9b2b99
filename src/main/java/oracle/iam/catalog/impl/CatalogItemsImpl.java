package oracle.iam.catalog.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The catalog's look-ups over its table CATALOG, for the services that read catalog items while
 * the catalog service of the catalog area (CatalogServiceImpl) is out of the build: items by key
 * and type, and a search by tags (TAGS, "*" for any text) and category (ENTITY_TYPE).
 */
public class CatalogItemsImpl implements CatalogService {

	private static final String SELECT = "SELECT CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, ENTITY_DISPLAY_NAME,"
			+ " ITEM_RISK, CERTIFIER_USER FROM CATALOG";

	private static final RowMapper<Catalog> ITEM = (rs, i) -> {
		Catalog catalog = new Catalog();
		catalog.setEntityType(rs.getString("ENTITY_TYPE"));
		catalog.setEntityKey(rs.getString("ENTITY_KEY"));
		catalog.setEntityName(rs.getString("ENTITY_NAME"));
		catalog.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
		catalog.setItemRisk(rs.getObject("ITEM_RISK", Integer.class));
		catalog.setCertifierUser(rs.getString("CERTIFIER_USER"));
		return catalog;
	};

	@Override
	public List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogID, List<String> entityKey, List<OIMType> entityType)
			throws CatalogException {
		List<Catalog> items = new ArrayList<Catalog>();
		if (catalogID != null && !catalogID.isEmpty()) {
			items.addAll(jdbc().query(SELECT + " WHERE CATALOG_ID IN ( :ids )", Map.of("ids", catalogID), ITEM));
		}
		Map<String, List<String>> keysByType = new HashMap<String, List<String>>();
		for (int i = 0; entityKey != null && i < entityKey.size(); i++) {
			keysByType.computeIfAbsent(entityType.get(i).getValue(), t -> new ArrayList<String>()).add(entityKey.get(i));
		}
		for (Map.Entry<String, List<String>> keys : keysByType.entrySet()) {
			items.addAll(jdbc().query(SELECT + " WHERE ENTITY_TYPE = :type AND ENTITY_KEY IN ( :keys )",
					Map.of("type", keys.getKey(), "keys", keys.getValue()), ITEM));
		}
		return items;
	}

	@Override
	public CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
			CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
		MapSqlParameterSource values = new MapSqlParameterSource();
		String order = sortField != null && sortField.matches("\\w+") ? sortField : "ENTITY_NAME";
		String sql = SELECT + " WHERE " + filter(searchCriteria, values) + " ORDER BY " + order
				+ (sortCriteria == CatalogSearchCriteria.SortCriteria.DESCENDING ? " DESC" : "")
				+ " OFFSET :first ROWS FETCH NEXT :count ROWS ONLY";
		values.addValue("first", Math.max(lowerBound, 1) - 1);
		values.addValue("count", Math.max(higherBound - Math.max(lowerBound, 1) + 1, 0));
		return new CatalogSearchResult(jdbc().query(sql, values, ITEM));
	}

	/** The condition as SQL, its values added under names of their own. */
	private static String filter(CatalogSearchCriteria criteria, MapSqlParameterSource values) {
		if (criteria.getFirstArgument() instanceof CatalogSearchCriteria) {
			return "(" + filter((CatalogSearchCriteria) criteria.getFirstArgument(), values) + " " + criteria.getOperator() + " "
					+ filter((CatalogSearchCriteria) criteria.getSecondArgument(), values) + ")";
		}
		String name = "v" + values.getValues().size();
		if (criteria.getFirstArgument() == CatalogSearchCriteria.Argument.CATEGORY) {
			values.addValue(name, String.valueOf(criteria.getSecondArgument()));
			return "UPPER(ENTITY_TYPE) = UPPER(:" + name + ")";
		}
		values.addValue(name, String.valueOf(criteria.getSecondArgument()).replace('*', '%'));
		return "NVL(TAGS, ' ') LIKE :" + name; // an item without tags is matched by "*" alone
	}

	private static NamedParameterJdbcTemplate jdbc() {
		return new NamedParameterJdbcTemplate(Platform.getOperationalDS());
	}
}
