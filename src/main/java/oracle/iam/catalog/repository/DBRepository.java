/*
 * Stores and queries the catalog with Spring's JdbcTemplate over the platform's operational data
 * source, each call building its own template. Reads map a CATALOG row to a Catalog through ITEM,
 * and withMetadata then adds the user-defined attributes, one extra query per item when any exist.
 * Writes go through values(), which recomputes tags and stamps time and user; updates first fill
 * unset fields from the stored row through keep(). Search criteria become SQL conditions in the
 * two filter methods, which append bound values in placeholder order, and caller-given column
 * names reach SQL text only after column() or, for a new column, a name pattern. Hierarchical data
 * is parsed from the item's XML and queried by XPath.
 */
package oracle.iam.catalog.repository;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.catalog.vo.Category;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.catalog.vo.HierarchicalAttributeDetails;
import oracle.iam.catalog.vo.HierarchicalAttributes;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The catalog in the database: items are CATALOG rows (a deleted one keeps its row, IS_DELETED 1), the
 * attributes' definitions CATALOG_METADATA_DEFINITION rows; a user-defined attribute is a column of
 * CATALOG that its definition adds and drops. Column names that a caller gives are checked against
 * CATALOG's columns; values are bound.
 */
public class DBRepository implements Repository {

	/** The columns of an item that add and update write, in the order of values(). */
	private static final String COLUMNS = "ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, ENTITY_DISPLAY_NAME, ENTITY_DESCRIPTION,"
			+ " CATEGORY_NAME, USER_DEFINED_TAGS, AUDIT_OBJECTIVES, ITEM_RISK, RISK_UPDATE_DATE, APPROVER_USER, APPROVER_ROLE,"
			+ " FULFILLMENT_USER, FULFILLMENT_ROLE, CERTIFIER_USER, CERTIFIER_ROLE, IS_REQUESTABLE, IS_DELETED,"
			+ " HIERARCHICAL_DATA, TAGS, CATALOG_UPDATE, CATALOG_UPDATEBY";

	/**
	 * Base query of the definitions; callers append their WHERE and ORDER BY, and its columns are
	 * the ones DEFINITION reads.
	 */
	private static final String DEFINITIONS = "SELECT ID, DB_COLUMN_NAME, DISPLAY_NAME, DATA_TYPE, IS_UDF, IS_CERTIFIABLE,"
			+ " IS_SEARCHABLE, IS_SORTABLE FROM CATALOG_METADATA_DEFINITION";

	/**
	 * Maps a full CATALOG row, so it needs SELECT *; ENTITY_TYPE must hold an OIMType constant's
	 * name or valueOf throws, ITEM_RISK stays null when the column is null, and each flag is true
	 * only for 1. The metadata list is left for withMetadata.
	 */
	private static final RowMapper<Catalog> ITEM = (rs, i) -> {
		Catalog catalog = new Catalog();
		catalog.setId(rs.getLong("CATALOG_ID"));
		catalog.setEntityType(OIMType.valueOf(rs.getString("ENTITY_TYPE")));
		catalog.setEntityKey(rs.getString("ENTITY_KEY"));
		catalog.setEntityName(rs.getString("ENTITY_NAME"));
		catalog.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
		catalog.setEntityDescription(rs.getString("ENTITY_DESCRIPTION"));
		catalog.setCategoryName(rs.getString("CATEGORY_NAME"));
		catalog.setUserDefinedTags(rs.getString("USER_DEFINED_TAGS"));
		catalog.setAuditObjectives(rs.getString("AUDIT_OBJECTIVES"));
		catalog.setItemRisk(rs.getObject("ITEM_RISK", Integer.class));
		catalog.setRiskScoreUpdateTime(rs.getTimestamp("RISK_UPDATE_DATE"));
		catalog.setApproverUser(rs.getString("APPROVER_USER"));
		catalog.setApproverRole(rs.getString("APPROVER_ROLE"));
		catalog.setFulFillMentUser(rs.getString("FULFILLMENT_USER"));
		catalog.setFulFillMentRole(rs.getString("FULFILLMENT_ROLE"));
		catalog.setCertifierUser(rs.getString("CERTIFIER_USER"));
		catalog.setCertifierRole(rs.getString("CERTIFIER_ROLE"));
		catalog.setRequestable(rs.getInt("IS_REQUESTABLE") == 1);
		catalog.setDeleted(rs.getInt("IS_DELETED") == 1);
		catalog.setCertifiable(rs.getInt("IS_CERTIFIABLE") == 1);
		catalog.setHierarchicalData(rs.getString("HIERARCHICAL_DATA"));
		catalog.setUpdateDate(rs.getTimestamp("CATALOG_UPDATE"));
		return catalog;
	};

	private static final RowMapper<MetaDataDefinition> DEFINITION = (rs, i) -> {
		MetaDataDefinition definition = new MetaDataDefinition();
		definition.setId(rs.getLong("ID"));
		definition.setDbColumnName(rs.getString("DB_COLUMN_NAME"));
		definition.setDisplayName(rs.getString("DISPLAY_NAME"));
		definition.setDataType(rs.getString("DATA_TYPE"));
		definition.setUdf(rs.getInt("IS_UDF") == 1);
		definition.setCertifiable(rs.getInt("IS_CERTIFIABLE") == 1);
		definition.setSearchable(rs.getInt("IS_SEARCHABLE") == 1);
		definition.setSortable(rs.getInt("IS_SORTABLE") == 1);
		return definition;
	};

	/**
	 * Reads the two columns of the categories query by position: the category name and its count.
	 */
	private static final RowMapper<Category> CATEGORY = (rs, i) -> {
		Category category = new Category();
		category.setName(rs.getString(1));
		category.setCount(rs.getLong(2));
		return category;
	};

	/**
	 * A new template per call over the shared data source; the repository keeps no connection or
	 * state between calls.
	 */
	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(Platform.getOperationalDS());
	}

	/** A failure of the database as the catalog's error. */
	private static CatalogException failure(Exception e) {
		// Carries only the message of the database failure, under the catalog's database error
		// code.
		return new CatalogException(e.getMessage(), "IAM-7130121");
	}

	// ---- items

	@Override
	public CatalogSearchResult search(CatalogSearchCriteria criteria, int firstRow, int maxRows, String catalog,
			CatalogSearchCriteria.SortCriteria order) throws CatalogException {
		List<Object> args = new ArrayList<Object>();
		// filter appends bound values to args in the order of its placeholders, so the where
		// clause and args are built together and reused unchanged by both queries.
		String where = " WHERE IS_DELETED = 0 AND " + filter(criteria, args);
		CatalogSearchResult result = new CatalogSearchResult();
		try {
			// The total counts every matching non-deleted row, ignoring firstRow and maxRows, so a
			// pager can show the full size.
			result.setTotalResulCount(jdbc().queryForObject("SELECT COUNT(*) FROM CATALOG" + where, Integer.class, args.toArray()));
			result.setCatalogs(page("SELECT * FROM CATALOG" + where, args, firstRow, maxRows, catalog, order));
		} catch (DataAccessException e) {
			throw failure(e);
		}
		result.setStatusFlag(true);
		return result;
	}

	@Override
	public CatalogSearchResult searchWithCountApproach(CatalogSearchCriteria criteria, int firstRow, int maxrows,
			String sortBy, CatalogSearchCriteria.SortCriteria order) throws CatalogException {
		return search(criteria, firstRow, maxrows, sortBy, order);
	}

	@Override
	public List<Catalog> findCatalog(SearchCriteria searchCriteria, int firstRow, int maxRows, String catalog,
			CatalogSearchCriteria.SortCriteria order) throws CatalogException {
		List<Object> args = new ArrayList<Object>();
		// searchCriteria must not be null: filter reads its arguments at once.
		String where = " WHERE IS_DELETED = 0 AND " + filter(searchCriteria, args);
		try {
			return page("SELECT * FROM CATALOG" + where, args, firstRow, maxRows, catalog, order);
		} catch (DataAccessException e) {
			throw failure(e);
		}
	}

	/** Rows firstRow to maxRows (from 1) of the query, sorted by the column (display name by default). */
	private List<Catalog> page(String sql, List<Object> args, int firstRow, int maxRows, String sortBy,
			CatalogSearchCriteria.SortCriteria order) throws CatalogException {
		// firstRow and maxRows are 1-based positions, both inclusive: firstRow 11 and maxRows 20
		// give OFFSET 10 and FETCH NEXT 10; firstRow 0 counts as 1, and maxRows below firstRow
		// fetches nothing.
		int first = Math.max(firstRow, 1);
		String column = column(sortBy == null ? "ENTITY_DISPLAY_NAME" : sortBy);
		// The paging values go into a copy, so the caller's args stay fit for the count query.
		List<Object> values = new ArrayList<Object>(args);
		values.add(first - 1);
		values.add(Math.max(maxRows - first + 1, 0));
		// CATALOG_ID after the sort column makes the order total, so rows with equal sort values
		// don't shift between pages.
		return withMetadata(jdbc().query(sql + " ORDER BY " + column
				+ (order == CatalogSearchCriteria.SortCriteria.DESCENDING ? " DESC" : "") + ", CATALOG_ID"
				+ " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", ITEM, values.toArray()));
	}

	@Override
	public Catalog getCatalogDetails(Long catalogItemKey, String targetIdentifier, OIMType targetType) throws CatalogException {
		Catalog catalog = getCatalogDetailsForDeletedItemsAsWell(catalogItemKey, targetIdentifier, targetType);
		// A deleted item is reported as absent here.
		return catalog == null || catalog.isDeleted() ? null : catalog;
	}

	/** The item of the id, or else of the entity key and type, deleted or not; null when there is none. */
	public Catalog getCatalogDetailsForDeletedItemsAsWell(Long catalogItemKey, String targetIdentifier, OIMType targetType)
			throws CatalogException {
		try {
			// An id wins over key and type; a null type is bound as NULL, which equals nothing, so
			// the lookup by key then finds no row.
			List<Catalog> items = catalogItemKey != null
					? jdbc().query("SELECT * FROM CATALOG WHERE CATALOG_ID = ?", ITEM, catalogItemKey)
					: jdbc().query("SELECT * FROM CATALOG WHERE ENTITY_KEY = ? AND ENTITY_TYPE = ?", ITEM, targetIdentifier,
							targetType == null ? null : targetType.getValue());
			// When several rows share key and type, the first one the database returns is taken.
			return items.isEmpty() ? null : withMetadata(items).get(0);
		} catch (DataAccessException e) {
			throw failure(e);
		}
	}

	@Override
	public List<Catalog> getCatalogDetailsInBulk(List<Long> catalogitemKey, List<String> targetIdentifier,
			List<OIMType> targetType) throws CatalogException {
		List<Catalog> items = new ArrayList<Catalog>();
		// Ids are looked up first, then key and type pairs; missing or deleted items are skipped,
		// so the result can be shorter than the input and its positions need not match it.
		for (int i = 0; catalogitemKey != null && i < catalogitemKey.size(); i++) {
			add(items, getCatalogDetails(catalogitemKey.get(i), null, null));
		}
		for (int i = 0; targetIdentifier != null && i < targetIdentifier.size(); i++) {
			// targetType is read at the same index, so it must have an entry for each identifier.
			add(items, getCatalogDetails(null, targetIdentifier.get(i), targetType.get(i)));
		}
		return items;
	}

	private static void add(List<Catalog> items, Catalog catalog) {
		if (catalog != null) {
			items.add(catalog);
		}
	}

	/** The entity key and type of the item of the id, in that order (the given ones when there is none). */
	public List<Object> setEntityKeyAndTypeForCatalogid(Long catalogID, String entityKey, OIMType entityType,
			Connection connection) throws CatalogException {
		// A given connection is wrapped with suppressClose set, so the template's close calls
		// leave the caller's connection open.
		JdbcTemplate jdbc = connection == null ? jdbc() : new JdbcTemplate(new SingleConnectionDataSource(connection, true));
		List<Object> keyType = new ArrayList<Object>();
		try {
			List<Map<String, Object>> rows = jdbc.queryForList(
					"SELECT ENTITY_KEY, ENTITY_TYPE FROM CATALOG WHERE CATALOG_ID = ?", catalogID);
			// The list is always [key, type]; with no row for the id, the passed values come back
			// unchanged.
			keyType.add(rows.isEmpty() ? entityKey : rows.get(0).get("ENTITY_KEY"));
			keyType.add(rows.isEmpty() ? entityType : OIMType.valueOf((String) rows.get(0).get("ENTITY_TYPE")));
		} catch (DataAccessException e) {
			throw failure(e);
		}
		return keyType;
	}

	public Long getCatalogIdForEntityKeyAndType(String entityKey, OIMType entityType) throws CatalogException {
		// Deleted items count as missing, so their id is refused with IAM-7130321.
		Catalog catalog = getCatalogDetails(null, entityKey, entityType);
		if (catalog == null) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
		}
		return catalog.getId();
	}

	/** The values of an item's columns, in the order of COLUMNS, with its tags computed anew. */
	private static Object[] values(Catalog catalog) throws CatalogException {
		// An item without a category is filed under its type's value.
		String category = catalog.getCategoryName() != null ? catalog.getCategoryName() : catalog.getEntityType().getValue();
		// Requestable is 1 unless explicitly FALSE and deleted is 0 unless explicitly TRUE; tags
		// are recomputed from the item, and update time and updater stamped, on every write.
		return new Object[] { catalog.getEntityType().getValue(), catalog.getEntityKey(), catalog.getEntityName(),
				catalog.getEntityDisplayName(), catalog.getEntityDescription(), category, catalog.getUserDefinedTags(),
				catalog.getAuditObjectives(), catalog.getItemRisk(), catalog.getRiskScoreUpdateTime(), catalog.getApproverUser(),
				catalog.getApproverRole(), catalog.getFulFillMentUser(), catalog.getFulFillMentRole(),
				catalog.getCertifierUser(), catalog.getCertfierRole(), Boolean.FALSE.equals(catalog.isRequestable()) ? 0 : 1,
				Boolean.TRUE.equals(catalog.isDeleted()) ? 1 : 0, catalog.getHierarchicalData(), Utility.reCalculateTags(catalog),
				new Date(), Utility.getLoggedInUser() };
	}

	/** Gives the item's unset fields the stored item's values. */
	private static void keep(Catalog catalog, Catalog stored) {
		// Id, type and key always come from the stored row, so an update can't move an item to
		// another entity; a null field means keep, so this path never clears a field to null.
		catalog.setId(stored.getId());
		catalog.setEntityType(stored.getEntityType());
		catalog.setEntityKey(stored.getEntityKey());
		catalog.setEntityName(or(catalog.getEntityName(), stored.getEntityName()));
		catalog.setEntityDisplayName(or(catalog.getEntityDisplayName(), stored.getEntityDisplayName()));
		catalog.setEntityDescription(or(catalog.getEntityDescription(), stored.getEntityDescription()));
		catalog.setCategoryName(or(catalog.getCategoryName(), stored.getCategoryName()));
		catalog.setUserDefinedTags(or(catalog.getUserDefinedTags(), stored.getUserDefinedTags()));
		catalog.setAuditObjectives(or(catalog.getAuditObjectives(), stored.getAuditObjectives()));
		catalog.setItemRisk(or(catalog.getItemRisk(), stored.getItemRisk()));
		catalog.setRiskScoreUpdateTime(or(catalog.getRiskScoreUpdateTime(), stored.getRiskScoreUpdateTime()));
		catalog.setApproverUser(or(catalog.getApproverUser(), stored.getApproverUser()));
		catalog.setApproverRole(or(catalog.getApproverRole(), stored.getApproverRole()));
		catalog.setFulFillMentUser(or(catalog.getFulFillMentUser(), stored.getFulFillMentUser()));
		catalog.setFulFillMentRole(or(catalog.getFulFillMentRole(), stored.getFulFillMentRole()));
		catalog.setCertifierUser(or(catalog.getCertifierUser(), stored.getCertifierUser()));
		catalog.setCertifierRole(or(catalog.getCertfierRole(), stored.getCertfierRole()));
		catalog.setRequestable(or(catalog.isRequestable(), stored.isRequestable()));
		catalog.setDeleted(or(catalog.isDeleted(), stored.isDeleted()));
		catalog.setHierarchicalData(or(catalog.getHierarchicalData(), stored.getHierarchicalData()));
	}

	private static <T> T or(T value, T stored) {
		return value != null ? value : stored;
	}

	@Override
	public Result createCatalogItem(Catalog catalog) throws CatalogException {
		Object[] values = values(catalog);
		try {
			// One placeholder per value: 22 values give 21 "?, " plus a final "?", matching
			// COLUMNS.
			jdbc().update("INSERT INTO CATALOG (" + COLUMNS + ") VALUES (" + "?, ".repeat(values.length - 1) + "?)", values);
			// The insert returns no key, so the new id is read back as the highest CATALOG_ID
			// among the entity's rows and set on the caller's item.
			catalog.setId(jdbc().queryForObject("SELECT MAX(CATALOG_ID) FROM CATALOG WHERE ENTITY_KEY = ? AND ENTITY_TYPE = ?",
					Long.class, catalog.getEntityKey(), catalog.getEntityType().getValue()));
		} catch (DataAccessException e) {
			throw failure(e);
		}
		Result result = new Result();
		result.setStatusFlag(true);
		// The message carries the new id as text.
		result.setMessage(String.valueOf(catalog.getId()));
		return result;
	}

	/** Writes the item's set fields to its row (of its id, or else of its entity key and type), its tags anew. */
	@Override
	public Result updateCatalogItems(Catalog catalog, boolean skipWorkFlowNotification) throws CatalogException {
		Result result = new Result();
		// The stored row is found by id, or by key and type when the id is null, deleted rows
		// included.
		Catalog stored = getCatalogDetailsForDeletedItemsAsWell(catalog.getId(), catalog.getEntityKey(), catalog.getEntityType());
		if (stored == null) {
			// No row to update: the result comes back without its status set to true.
			return result;
		}
		// keep() fills the item's null fields from the stored row, so writing the full column list
		// doesn't wipe what the caller left unset.
		keep(catalog, stored);
		List<Object> values = new ArrayList<Object>(Arrays.asList(values(catalog)));
		values.add(catalog.getId());
		try {
			// replace turns "A, B, C" into "A = ?, B = ?, C", and the appended " = ?" completes
			// the last column; the id bound last fills WHERE, and success means exactly one row
			// changed.
			result.setStatusFlag(jdbc().update("UPDATE CATALOG SET " + COLUMNS.replace(",", " = ?,") + " = ? WHERE CATALOG_ID = ?",
					values.toArray()) == 1);
		} catch (DataAccessException e) {
			throw failure(e);
		}
		return result;
	}

	@Override
	public Result updateCatalogWithMetadata(List<Catalog> catalogs) {
		Result result = new Result();
		try {
			for (Catalog catalog : catalogs) {
				// Items without an id are resolved by key and type; a missing or deleted one
				// throws and ends the loop.
				Long id = catalog.getId() != null ? catalog.getId()
						: getCatalogIdForEntityKeyAndType(catalog.getEntityKey(), catalog.getEntityType());
				for (MetaData metadata : catalog.getMetadata()) {
					// Each attribute is a separate one-column UPDATE; its name passes column(), so
					// only an existing CATALOG column, or a display name mapped to one, reaches
					// the SQL.
					jdbc().update("UPDATE CATALOG SET " + column(metadata.getMetaDataDefinition().getDbColumnName())
							+ " = ? WHERE CATALOG_ID = ?", metadata.getValue(), id);
				}
			}
			result.setStatusFlag(true);
		} catch (CatalogException | DataAccessException e) {
			result.setException(e);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	@Override
	public List<MetaData> getCatalogDetailsAsMetadata(Long catalogItemKey, String targetIdentifier, OIMType targetType)
			throws CatalogException {
		// Given an id, the row is read even when the item is deleted; otherwise key and type must
		// name a non-deleted item.
		Long id = catalogItemKey != null ? catalogItemKey : getCatalogIdForEntityKeyAndType(targetIdentifier, targetType);
		try {
			// queryForMap throws when no row exists, which becomes the catalog's error; Spring's
			// row map ignores key case, so definitions' column names match however the driver
			// spells them.
			Map<String, Object> row = jdbc().queryForMap("SELECT * FROM CATALOG WHERE CATALOG_ID = ?", id);
			List<MetaData> values = new ArrayList<MetaData>();
			// Every definition is returned, user-defined or not, each with the row's value of its
			// column.
			for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
				MetaData metadata = new MetaData();
				metadata.setMetaDataDefinition(definition);
				metadata.setValue(row.get(definition.getDbColumnName()));
				values.add(metadata);
			}
			return values;
		} catch (DataAccessException e) {
			throw failure(e);
		}
	}

	/** The items with the values of their user-defined attributes. */
	private List<Catalog> withMetadata(List<Catalog> items) throws CatalogException {
		// Definitions are read once per call, and only user-defined ones are kept.
		List<MetaDataDefinition> udfs = new ArrayList<MetaDataDefinition>();
		for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
			if (definition.isUdf()) {
				udfs.add(definition);
			}
		}
		for (Catalog catalog : items) {
			// With no user-defined attribute there are no extra queries; otherwise each item costs
			// one more read of its row, and its metadata list must accept additions.
			if (!udfs.isEmpty()) {
				Map<String, Object> row = jdbc().queryForMap("SELECT * FROM CATALOG WHERE CATALOG_ID = ?", catalog.getId());
				for (MetaDataDefinition definition : udfs) {
					MetaData metadata = new MetaData();
					metadata.setMetaDataDefinition(definition);
					metadata.setValue(row.get(definition.getDbColumnName()));
					catalog.getMetadata().add(metadata);
				}
			}
		}
		return items;
	}

	// ---- categories

	@Override
	public CategoryTally getCategoryWithCount(CatalogSearchCriteria criteria) throws CatalogException {
		List<Object> args = new ArrayList<Object>();
		// The tally uses the same catalog criteria as search, over non-deleted items.
		return tally(categories(filter(criteria, args), args));
	}

	@Override
	public CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria criteria) throws CatalogException {
		return tally(findAvailableCategories(criteria));
	}

	@Override
	public List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException {
		List<Object> args = new ArrayList<Object>();
		// A null criteria gives an always-true condition, so every non-deleted item counts.
		return categories(searchCriteria == null ? "1 = 1" : filter(searchCriteria, args), args);
	}

	private List<Category> categories(String condition, List<Object> args) throws CatalogException {
		try {
			// Items without a category form one group, since GROUP BY puts NULLs together.
			return jdbc().query("SELECT CATEGORY_NAME, COUNT(*) FROM CATALOG WHERE IS_DELETED = 0 AND " + condition
					+ " GROUP BY CATEGORY_NAME ORDER BY CATEGORY_NAME", CATEGORY, args.toArray());
		} catch (DataAccessException e) {
			throw failure(e);
		}
	}

	private static CategoryTally tally(List<Category> categories) {
		CategoryTally tally = new CategoryTally();
		tally.getCategories().addAll(categories);
		for (Category category : categories) {
			// The total is the sum of the groups' counts: groups of 4 and 6 give 10.
			tally.setTotalCount(tally.getTotalCount() + category.getCount());
		}
		return tally;
	}

	// ---- criteria

	/** The condition of catalog criteria: tags contain the keyword ("*" any text), category or type equal. */
	private static String filter(CatalogSearchCriteria criteria, List<Object> args) {
		// A nested pair is joined with the criteria's operator text in parentheses; the left
		// side's values are appended before the right's, matching placeholder order.
		if (criteria.getFirstArgument() instanceof CatalogSearchCriteria) {
			return "(" + filter((CatalogSearchCriteria) criteria.getFirstArgument(), args) + " " + criteria.getOperator() + " "
					+ filter((CatalogSearchCriteria) criteria.getSecondArgument(), args) + ")";
		}
		String value = String.valueOf(criteria.getSecondArgument());
		if (criteria.getFirstArgument() == CatalogSearchCriteria.Argument.TAG) {
			// The keyword is wrapped in wildcards and each "*" becomes "%": "fin*ce" gives
			// "%fin%ce%"; the match ignores case, and COALESCE lets an empty keyword ("%%") match
			// items without tags too.
			args.add("%" + value.replace('*', '%') + "%");
			return "UPPER(COALESCE(TAGS, '')) LIKE UPPER(?)";
		}
		args.add(value);
		// Any argument other than TAG and CATEGORY compares the entity type, ignoring case; a null
		// value is bound as the text "null".
		return (criteria.getFirstArgument() == CatalogSearchCriteria.Argument.CATEGORY ? "UPPER(CATEGORY_NAME)"
				: "UPPER(ENTITY_TYPE)") + " = UPPER(?)";
	}

	/** The condition of entity criteria on CATALOG's columns (or attributes' display names). */
	private String filter(SearchCriteria criteria, List<Object> args) throws CatalogException {
		Object first = criteria.getFirstArgument();
		Object second = criteria.getSecondArgument();
		switch (criteria.getOperator()) {
		case AND:
		case OR:
			return "(" + filter((SearchCriteria) first, args) + " " + criteria.getOperator() + " "
					+ filter((SearchCriteria) second, args) + ")";
		case IN:
			args.addAll((Collection<?>) second);
			// An empty collection gives a condition that matches nothing; three values give "COL
			// IN (?, ?, ?)".
			return ((Collection<?>) second).isEmpty() ? "1 = 0"
					: column(String.valueOf(first)) + " IN (" + "?, ".repeat(((Collection<?>) second).size() - 1) + "?)";
		case BEGINS_WITH:
			// Unlike the tag filter, this prefix match keeps case: "ab*" binds "ab%%".
			args.add(String.valueOf(second).replace('*', '%') + "%");
			return column(String.valueOf(first)) + " LIKE ?";
		case EQUAL:
			// A null value binds NULL, and "= NULL" matches no row.
			args.add(second);
			return column(String.valueOf(first)) + " = ?";
		case NOT_EQUAL:
			args.add(second);
			return column(String.valueOf(first)) + " <> ?";
		default:
			// Any other operator is refused with IAM-7130127.
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130127", criteria), "IAM-7130127");
		}
	}

	/** The CATALOG column of the name (a column or an attribute's display name); refused when there is none. */
	private String column(String name) throws CatalogException {
		Set<String> columns = new HashSet<String>();
		// A query that returns no rows still carries result metadata listing CATALOG's current
		// columns, user-defined ones included; each call of column() costs this query plus the
		// definitions query.
		jdbc().query("SELECT * FROM CATALOG WHERE 1 = 0", (ResultSetExtractor<Void>) rs -> {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				columns.add(rs.getMetaData().getColumnName(i));
			}
			return null;
		});
		for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
			// A display name matching ignoring case is replaced by its column; with several
			// matches the last one by id wins.
			if (definition.getDisplayName() != null && definition.getDisplayName().equalsIgnoreCase(name)) {
				name = definition.getDbColumnName();
			}
		}
		// The check runs on upper case, so names pass in any case, and only a name of an existing
		// column reaches the SQL text.
		if (name == null || !columns.contains(name.toUpperCase())) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130127", name), "IAM-7130127");
		}
		return name.toUpperCase();
	}

	// ---- metadata definitions

	@Override
	public List<MetaDataDefinition> populateMetadataDefinition(String metadata, boolean isWorkFlowCache)
			throws CatalogException {
		try {
			// A null name lists all definitions by id; otherwise a definition matches when either
			// its display name or its column equals the name.
			return metadata == null ? jdbc().query(DEFINITIONS + " ORDER BY ID", DEFINITION)
					: jdbc().query(DEFINITIONS + " WHERE DISPLAY_NAME = ? OR DB_COLUMN_NAME = ? ORDER BY ID", DEFINITION,
							metadata, metadata);
		} catch (DataAccessException e) {
			throw failure(e);
		}
	}

	@Override
	public List<MetaDataDefinition> searchMetadata(SearchCriteria searchCriteria) throws CatalogException {
		List<MetaDataDefinition> found = new ArrayList<MetaDataDefinition>();
		for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
			// Filtering runs in memory over all definitions, through matches.
			if (matches(definition, searchCriteria)) {
				found.add(definition);
			}
		}
		return found;
	}

	/** Whether the definition's attribute (DB_COLUMN_NAME, DISPLAY_NAME, DATA_TYPE, IS_UDF, ...) meets the criteria. */
	private static boolean matches(MetaDataDefinition definition, SearchCriteria criteria) {
		switch (criteria.getOperator()) {
		case AND:
			return matches(definition, (SearchCriteria) criteria.getFirstArgument())
					&& matches(definition, (SearchCriteria) criteria.getSecondArgument());
		case OR:
			return matches(definition, (SearchCriteria) criteria.getFirstArgument())
					|| matches(definition, (SearchCriteria) criteria.getSecondArgument());
		default:
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			values.put("DB_COLUMN_NAME", definition.getDbColumnName());
			values.put("DISPLAY_NAME", definition.getDisplayName());
			values.put("DATA_TYPE", definition.getDataType());
			values.put("IS_UDF", definition.isUdf());
			values.put("IS_CERTIFIABLE", definition.isCertifiable());
			values.put("IS_SEARCHABLE", definition.isSearchable());
			values.put("IS_SORTABLE", definition.isSortable());
			// The first argument names the field in any case; an unknown name yields null,
			// compared as the text "null", and flags compare as "true" or "false".
			String value = String.valueOf(values.get(String.valueOf(criteria.getFirstArgument()).toUpperCase()));
			String wanted = String.valueOf(criteria.getSecondArgument());
			// BEGINS_WITH keeps case; any other operator compares ignoring case, and NOT_EQUAL
			// flips the result through the inequality: NOT_EQUAL with equal texts gives true !=
			// true, so false.
			return criteria.getOperator() == SearchCriteria.Operator.BEGINS_WITH ? value.startsWith(wanted)
					: (criteria.getOperator() == SearchCriteria.Operator.NOT_EQUAL) != value.equalsIgnoreCase(wanted);
		}
	}

	@Override
	public Map<String, String> getCollectionOfSortableColumnsForCatalog() throws CatalogException {
		Map<String, String> sortable = new LinkedHashMap<String, String>();
		for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
			if (definition.isSortable()) {
				// Keyed by display name in id order; a later definition with the same display name
				// replaces the earlier one.
				sortable.put(definition.getDisplayName(), definition.getDbColumnName());
			}
		}
		return sortable;
	}

	/**
	 * Adds the definition; a user-defined one adds its column (a name of letters, digits and '_') to CATALOG.
	 * A column that CATALOG or a definition holds already is refused.
	 */
	@Override
	public Result addMetadataDefinition(MetaDataDefinition definition) throws CatalogException {
		String column = definition.getDbColumnName() == null ? "" : definition.getDbColumnName().toUpperCase();
		// The column must start with a letter and have 1 to 30 letters, digits or '_', so it can
		// go into the DDL unquoted; a null name becomes "" and fails, and a definition already
		// matching the text by column or display name is refused.
		if (!column.matches("[A-Z][A-Z0-9_]{0,29}") || !populateMetadataDefinition(column, false).isEmpty()) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130415", column), "IAM-7130415");
		}
		try {
			if (definition.isUdf()) {
				// Only a user-defined definition adds a column.
				jdbc().execute("ALTER TABLE CATALOG ADD COLUMN " + column + " VARCHAR(4000)");
			}
			// The column is stored upper-cased, the same text used in the DDL; flags fill IS_UDF,
			// IS_CERTIFIABLE, IS_SEARCHABLE and IS_SORTABLE in that order.
			jdbc().update("INSERT INTO CATALOG_METADATA_DEFINITION (DB_COLUMN_NAME, DISPLAY_NAME, DATA_TYPE, IS_UDF,"
					+ " IS_CERTIFIABLE, IS_SEARCHABLE, IS_SORTABLE) VALUES (?, ?, ?, ?, ?, ?, ?)", column,
					definition.getDisplayName(), definition.getDataType(), flags(definition)[0], flags(definition)[1],
					flags(definition)[2], flags(definition)[3]);
		} catch (DataAccessException e) {
			throw failure(e);
		}
		// The caller's definition gets the stored upper-case column name.
		definition.setDbColumnName(column);
		return done();
	}

	/** Changes the display name, data type and flags of the definition of the column. */
	@Override
	public Result updateMetaDataDefinition(MetaDataDefinition definition) throws CatalogException {
		// The definition is found by its column name, which populateMetadataDefinition also
		// matches against display names; none found is IAM-7130416.
		MetaDataDefinition stored = existing(definition);
		int[] flags = flags(definition);
		try {
			// The column and flags[0], the user-defined flag, are not written, so an attribute
			// can't switch between user-defined and not here.
			jdbc().update("UPDATE CATALOG_METADATA_DEFINITION SET DISPLAY_NAME = ?, DATA_TYPE = ?, IS_CERTIFIABLE = ?,"
					+ " IS_SEARCHABLE = ?, IS_SORTABLE = ? WHERE ID = ?", definition.getDisplayName(), definition.getDataType(),
					flags[1], flags[2], flags[3], stored.getId());
		} catch (DataAccessException e) {
			throw failure(e);
		}
		return done();
	}

	/** Deletes a user-defined definition and its column (with the items' values); the others stay. */
	@Override
	public Result deleteMetaDataDefinition(MetaDataDefinition definition) throws CatalogException {
		MetaDataDefinition stored = existing(definition);
		// Definitions that aren't user-defined are refused with IAM-7130417 and keep their
		// columns.
		if (!stored.isUdf()) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130417", stored.getDbColumnName()), "IAM-7130417");
		}
		try {
			jdbc().update("DELETE FROM CATALOG_METADATA_DEFINITION WHERE ID = ?", stored.getId());
			// The name passes column() once more before it goes into the DDL; dropping it discards
			// every item's value of the attribute.
			jdbc().execute("ALTER TABLE CATALOG DROP COLUMN " + column(stored.getDbColumnName()));
		} catch (DataAccessException e) {
			throw failure(e);
		}
		return done();
	}

	private MetaDataDefinition existing(MetaDataDefinition definition) throws CatalogException {
		// With several matches the first by id is taken.
		List<MetaDataDefinition> stored = populateMetadataDefinition(definition.getDbColumnName(), false);
		if (stored.isEmpty()) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130416", definition.getDbColumnName()), "IAM-7130416");
		}
		return stored.get(0);
	}

	private static int[] flags(MetaDataDefinition definition) {
		// Order read by callers: user-defined, certifiable, searchable, sortable.
		return new int[] { definition.isUdf() ? 1 : 0, definition.isCertifiable() ? 1 : 0, definition.isSearchable() ? 1 : 0,
				definition.isSortable() ? 1 : 0 };
	}

	private static Result done() {
		Result result = new Result();
		result.setStatusFlag(true);
		return result;
	}

	// ---- hierarchical data

	/** The elements at the path of the item's hierarchical data, startIndex to endIndex (from 0, end excluded). */
	@Override
	public void getHierarchicalDataForXpath(HierarchicalAttributes hierarchicalAttributes, Long catalogId, String xpath,
			int startIndex, int endIndex) throws CatalogException {
		// The total is every match while only the window is added: 25 matches with startIndex 10
		// and endIndex 20 add items 10 to 19, endIndex 40 stops at 24, and a negative start counts
		// as 0.
		NodeList nodes = nodes(catalogId, xpath);
		hierarchicalAttributes.setTotalCount(nodes.getLength());
		for (int i = Math.max(startIndex, 0); i < Math.min(endIndex, nodes.getLength()); i++) {
			HierarchicalAttributeDetails details = new HierarchicalAttributeDetails();
			// The path must select elements; any other node type fails the cast.
			details(details, (Element) nodes.item(i));
			hierarchicalAttributes.getAttributes().add(details);
		}
	}

	@Override
	public void getDetailsOfHierarchicalData(HierarchicalAttributeDetails hierarchicalAttributeDetail, Long catalogId,
			String xpath) throws CatalogException {
		NodeList nodes = nodes(catalogId, xpath);
		if (nodes.getLength() == 0) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130322", xpath), "IAM-7130322");
		}
		// Only the first match is described.
		details(hierarchicalAttributeDetail, (Element) nodes.item(0));
	}

	private static void details(HierarchicalAttributeDetails details, Element element) {
		details.setName(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			details.getAttributes().put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		int children = 0;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			children += child instanceof Element ? 1 : 0;
		}
		// A leaf element's value is its text; an element with element children gets no value, only
		// its name and attributes.
		details.setValue(children == 0 ? element.getTextContent() : null);
	}

	/** The elements at the path of the hierarchical data (XML) of the item of the id. */
	private NodeList nodes(Long catalogId, String xpath) throws CatalogException {
		// Deleted or missing items and items without hierarchical data are all refused with
		// IAM-7130322.
		Catalog catalog = getCatalogDetails(catalogId, null, null);
		if (catalog == null || catalog.getHierarchicalData() == null) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130322", xpath), "IAM-7130322");
		}
		try {
			// External general and parameter entities, external DTD loading and XInclude are
			// turned off, so parsing reads only the stored text; a parser lacking one of these
			// features throws, which ends here as the catalog's error.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, factory
					.newDocumentBuilder().parse(new InputSource(new StringReader(catalog.getHierarchicalData()))),
					XPathConstants.NODESET);
		} catch (Exception e) {
			// Parse and XPath errors of any kind become IAM-7130322 with their message.
			throw new CatalogException(e.getMessage(), "IAM-7130322");
		}
	}
}
