/*
 * Keeps every row of table PTY in one map in the platform cache, keyed by keyword, built by rows()
 * on first use and refreshed one row at a time through the cache methods after a change. Each
 * lookup turns a cached row into a new SystemProperty. read() runs the SQL and attaches each row's
 * lookup values as allowed values. The cache methods reread the row from the database by its key,
 * so they belong after the row is written. Searches go to the SystemProperty entity's searchable
 * provider instead of the cache.
 */
package oracle.iam.conf.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.iam.conf.exception.InvalidSearchOptionException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;

/**
 * The system properties: the rows of table PTY by keyword (with their lookup's values as allowed
 * values), kept in the platform's cache once read and handed out as new value objects. Searches
 * go to the SystemProperty entity's provider, with criteria on PTY columns.
 */
public final class SystemPropertyRepository {

	private static final SystemPropertyRepository INSTANCE = new SystemPropertyRepository();

	private static final String CACHE_KEY = "SystemProperties";

	private SystemPropertyRepository() {
	}

	public static SystemPropertyRepository getInstance() {
		return INSTANCE;
	}

	public SystemProperty getSystemPropertyByKeyword(String keyword) {
		// Exact match on the map key, with no trimming or case folding, so a keyword with stray
		// spaces finds nothing and null is returned.
		Map<String, Object> row = rows().get(keyword);
		return row == null ? null : toProperty(row);
	}

	public SystemProperty getSystemPropertyByID(String id) {
		// Scans a copy of the values so that puts and removes made meanwhile on the synchronized
		// map do not disturb the loop; the id is compared with the key's text form.
		for (Map<String, Object> row : new ArrayList<Map<String, Object>>(rows().values())) {
			if (String.valueOf(row.get("PTY_KEY")).equals(id)) {
				return toProperty(row);
			}
		}
		return null;
	}

	public List<SystemProperty> getAllSysProperties() {
		List<SystemProperty> properties = new ArrayList<SystemProperty>();
		// The list follows the map's insertion order: keyword order when loaded, with rows added
		// or re-added since then placed at the end.
		for (Map<String, Object> row : new ArrayList<Map<String, Object>>(rows().values())) {
			properties.add(toProperty(row));
		}
		return properties;
	}

	/** Caches the property as its row now is. */
	public void addSystemPropertyToCache(SystemProperty sysProp) {
		// Queries by PTY_KEY, so the id must be set and numeric or Long.valueOf throws
		// NumberFormatException; an id with no row adds nothing.
		for (Map<String, Object> row : read("SELECT * FROM PTY WHERE PTY_KEY = ?", Long.valueOf(sysProp.getId()))) {
			// Keyed by the keyword read back from the database, not the one on the object passed;
			// a put on a cached keyword replaces its row.
			rows().put((String) row.get("PTY_KEYWORD"), row);
		}
	}

	/** Caches the property as its row now is, in place of the one cached under its former keyword. */
	public void updateSystemPropertyCache(SystemProperty sysProp, String formerKeyword) {
		// Removing first matters when the keyword changed: otherwise the former keyword would keep
		// the old row next to the new entry. The two steps are separate calls, so a reader between
		// them finds the property missing.
		rows().remove(formerKeyword);
		addSystemPropertyToCache(sysProp);
	}

	public void deleteFromSystemPropertyCache(SystemProperty sysProp) {
		// Removes by the keyword on the object passed, so it has to be the keyword the row is
		// cached under.
		rows().remove(sysProp.getPtyKeyword());
	}

	/** Rows start..end (from 1; end -1 for all) that match, each a map of column to value. */
	public Vector<Map<String, Object>> search(SearchCriteria criteria, int start, int end) throws InvalidSearchOptionException {
		return search(criteria, null, start, end, null, null);
	}

	/**
	 * The matching rows with the columns asked for (all for null), sorted by the column that
	 * configParams names under SORTEDBY (in SORTORDER), when it is one.
	 */
	public Vector<Map<String, Object>> search(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resourceBundle) throws InvalidSearchOptionException {
		// configParams must not be null. A sort by ALLOWED_VALUE is passed on as no sort, and
		// bounds 1 and -1 ask for every matching row.
		String sortedBy = (String) configParams.get("SORTEDBY");
		return search(criteria, retAttrs, 1, -1, "ALLOWED_VALUE".equals(sortedBy) ? null : sortedBy,
				(Searchable.SortOrder) configParams.get("SORTORDER"));
	}

	private Vector<Map<String, Object>> search(SearchCriteria criteria, Set<String> columns, long start, long end,
			String sortedBy, Searchable.SortOrder order) throws InvalidSearchOptionException {
		DataProviderSearchResult result = Platform.getService(EntityManager.class)
				.getEntityCapability("SystemProperty", Searchable.class)
				.search(criteria, columns, start, end, sortedBy, order, null);
		// Any status other than SUCCESS is reported as InvalidSearchOptionException carrying the
		// provider's error text.
		if (result.getStatus() != DataProviderResult.Status.SUCCESS) {
			throw new InvalidSearchOptionException(result.getError());
		}
		Vector<Map<String, Object>> rows = new Vector<Map<String, Object>>();
		for (Object found : result.getResultSet()) {
			Map<String, Object> row = new HashMap<String, Object>();
			((DataProviderLookupResult) found).getResult().forEach((column, value) -> row.put(column.toUpperCase(), value));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Synchronized so concurrent first calls build and store one map between them; the map is
	 * wrapped by synchronizedMap, which locks each single get, put and remove, while loops over it
	 * work on copies, as the callers do.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Map<String, Map<String, Object>> rows() {
		Map<String, Map<String, Object>> rows = (Map<String, Map<String, Object>>) Cache.getInstance().getFromCache(CACHE_KEY);
		// A miss, at first use or after the cache drops the entry, reloads every row with its
		// allowed values.
		if (rows == null) {
			rows = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> row : read("SELECT * FROM PTY ORDER BY PTY_KEYWORD")) {
				rows.put((String) row.get("PTY_KEYWORD"), row);
			}
			rows = java.util.Collections.synchronizedMap(rows);
			Cache.getInstance().putInCache(CACHE_KEY, rows, CACHE_KEY);
		}
		return rows;
	}

	/** The rows of the query, each with its lookup's values under ALLOWED_VALUES when it has a lookup. */
	private static List<Map<String, Object>> read(String query, Object... args) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// One connection serves both statements, and the lookup statement is prepared once and
		// reused for every row that has a lookup.
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement(query);
			 PreparedStatement values = conn.prepareStatement(
					 "SELECT LKV_ENCODED, LKV_DECODED FROM LKV WHERE LKU_KEY = ? ORDER BY LKV_KEY")) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put(md.getColumnName(c).toUpperCase(), rs.getObject(c));
					}
					rows.add(row);
				}
			}
			// Lookup values are read only after the main result set has closed, so only one result
			// set is open on the connection at a time.
			for (Map<String, Object> row : rows) {
				// Rows with no LKU_KEY get no ALLOWED_VALUES entry, so their allowedValues stay
				// null, which isUpdatable treats as any value allowed.
				if (row.get("LKU_KEY") != null) {
					List<SystemPropertyAllowedValue> allowed = new ArrayList<SystemPropertyAllowedValue>();
					values.setObject(1, row.get("LKU_KEY"));
					try (ResultSet rs = values.executeQuery()) {
						while (rs.next()) {
							allowed.add(new SystemPropertyAllowedValue(rs.getString(1), rs.getString(2)));
						}
					}
					// A lookup with no values leaves an empty list here, and isUpdatable then
					// rejects every value.
					row.put("ALLOWED_VALUES", allowed);
				}
			}
		} catch (SQLException e) {
			// SQL failures become unchecked, so a cache load that fails reaches callers of the
			// getters as a runtime exception.
			throw new SuperRuntimeException(e.getMessage(), e);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static SystemProperty toProperty(Map<String, Object> row) {
		SystemProperty p = new SystemProperty();
		p.setId(text(row.get("PTY_KEY")));
		p.setPtyKeyword((String) row.get("PTY_KEYWORD"));
		p.setPtyName((String) row.get("PTY_NAME"));
		p.setPtyValue((String) row.get("PTY_VALUE"));
		p.setPtyDataLevel(text(row.get("PTY_DATA_LEVEL")));
		p.setLkuKey(text(row.get("LKU_KEY")));
		p.setPtyCreateby(text(row.get("PTY_CREATEBY")));
		p.setPtyUpdateby(text(row.get("PTY_UPDATEBY")));
		p.setPtyRowver((java.util.Date) row.get("PTY_ROWVER"));
		p.setAllowedValues((List<SystemPropertyAllowedValue>) row.get("ALLOWED_VALUES"));
		return p;
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
