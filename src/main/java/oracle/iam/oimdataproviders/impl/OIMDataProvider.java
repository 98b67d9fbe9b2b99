/*
 * Maps entity operations onto plain SQL over one table. Create, modify and remove each build one
 * statement, lookup is a one-row search on the key, and lock and unlock are modify calls on the
 * table's lock columns. Before each statement the table's column names are read from the JDBC
 * metadata, any attribute, criteria or sort name not among them is rejected, and all values are
 * bound as placeholders. A connection comes from the repository when initialize gave one, else
 * from the platform data source, and goes back the same way in a finally block. Failures inside
 * these operations are logged and returned as FAILURE results.
 */
package oracle.iam.oimdataproviders.impl;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.sessions.Session;

/**
 * Base data provider over one table, named by the parameters "table" and "id_column". Attribute
 * and criteria names reaching it are column names. It serves the entities that have no provider
 * of their own and gives its subclasses their connections, parameters and search maps.
 */
public class OIMDataProvider implements DataProvider, Lookupable, Searchable, AccountLockable {

	/**
	 * Filled by initialize and null before it, so isCapable, getCapability and listAllCapabilities
	 * need initialize to run first.
	 */
	protected List<Class> capabilities;

	/**
	 * getTable and getIdColumn read "table" and "id_column" from here, so both must be present
	 * before any operation runs.
	 */
	protected HashMap<String, Object> params;

	/**
	 * May be null; the MLS and multi-represented column sets are then empty.
	 */
	protected HashMap<String, Object> entityParams;

	/**
	 * When non-null it supplies connections and takes them back; when null the platform
	 * operational data source is used.
	 */
	protected Repository repos;

	protected Session session;

	protected PolicyConstants.Resources m_authzResource;

	/**
	 * Fetched by getDatabase on its first call and reused after that.
	 */
	protected tcDataBase ioDataBase;

	/** Key column to its table, and key column to the column that refers to it elsewhere. */
	protected Map<String, String> keyTableNameMapping = new HashMap<String, String>();

	protected Map<String, String> keyForeignKeyMapping = new HashMap<String, String>();

	/** The foreign search maps, keyed by the entity's table alias ("usr" for users). */
	protected Map<String, Map<String, String>> entityForeignSearchColumnList = new HashMap<String, Map<String, String>>();

	/**
	 * These maps, like the one above, start empty and are keyed by table alias; no method of this
	 * class fills them.
	 */
	protected Map<String, Map<String, String>> entityForeignSearchColumnJoinMap = new HashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> entityForeignSearchTableAliasMap = new HashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> entityForeignSearchColumnLabelMap = new HashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> entityForeignSearchAliasColumnMap = new HashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = new HashMap<String, Map<String, String>>();

	@Override
	public void initialize(Repository repository, HashMap<String, Object> parameters,
			HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders) {
		// A new list on each call, so calling initialize twice does not repeat entries.
		capabilities = new ArrayList<Class>();
		capabilities.add(Lookupable.class);
		capabilities.add(Searchable.class);
		capabilities.add(AccountLockable.class);
		params = parameters;
		entityParams = entityParameters;
		repos = repository;
	}

	@Override
	public boolean isCapable(Class capability) {
		return capabilities.contains(capability);
	}

	@Override
	public Object getCapability(Class capability) {
		// Returns this for Lookupable, Searchable and AccountLockable, and null otherwise; for
		// example, DataProvider.class is not in the list and gives null.
		return isCapable(capability) ? this : null;
	}

	@Override
	public List<Class> listAllCapabilities() {
		// Returns the field itself, so a caller that adds to it also changes what isCapable
		// answers.
		return capabilities;
	}

	public tcDataBase getDatabase() {
		if (ioDataBase == null)
			ioDataBase = XLDatabase.getInstance();
		return ioDataBase;
	}

	/**
	 * From the repository when there is one, else from the platform's operational data source.
	 */
	protected Connection getConnection() throws Exception {
		// The source chosen here must match the one returnConnection uses; both test repos the
		// same way, so a change to one test needs the same change to the other.
		if (repos != null) {
			return (Connection) repos.getConnection();
		}
		return Platform.getOperationalDS().getConnection();
	}

	protected void returnConnection(Connection conn, boolean release) {
		try {
			// Repository connections go back through the repository with the release flag; all
			// others are closed.
			if (repos != null) {
				repos.returnConnection(conn, release);
			} else {
				conn.close();
			}
		} catch (Exception e) {
			// Failures are logged at FINE and swallowed, so the finally blocks of the operations
			// never throw from here.
			Log.LOGGER.logp(Level.FINE, getClass().getName(), "returnConnection", e.getMessage(), e);
		}
	}

	/** The columns whose values are texts by locale: entity parameter "mls_columns", colon-separated. */
	protected Set<String> getMLSAttrNameSet() {
		return getColumnSet("mls_columns");
	}

	/** The columns with more than one representation: entity parameter "multi_represented_columns". */
	protected Set<String> getMultiRepresentedAttrNameSet() {
		return getColumnSet("multi_represented_columns");
	}

	private Set<String> getColumnSet(String name) {
		// For example, "a:b:" gives a and b, since split drops trailing empty parts; a missing,
		// null or empty value gives an empty set, and each call returns a new set.
		Object value = entityParams == null ? null : entityParams.get(name);
		Set<String> set = new HashSet<String>();
		if (value != null && value.toString().length() > 0)
			set.addAll(Arrays.asList(value.toString().split(":")));
		return set;
	}

	protected Locale getLocale() {
		// The JVM default, not any locale of the caller.
		return Locale.getDefault();
	}

	protected String getLocaleCode(Locale locale) {
		// The Locale.toString form, for example en_US for Locale.US.
		return locale.toString();
	}

	/**
	 * The locale values as one text array: each {locale, column, value} triple gives three
	 * consecutive elements.
	 */
	protected ARRAY getMLSLocaleARRAY(OracleConnection conn, HashSet<Object[]> localeDataSet) {
		List<Object> values = new ArrayList<Object>();
		// A HashSet has no fixed order, so the triples come out in any order, but each triple's
		// three elements stay adjacent: two triples give six elements.
		for (Object[] triple : localeDataSet)
			values.addAll(Arrays.asList(triple));
		return new ARRAY(new ArrayDescriptor("OIM_TYP_CHARARR", conn), conn, values.toArray());
	}

	protected String getTable() {
		return (String) params.get("table");
	}

	protected String getIdColumn() {
		// Lowercased so it matches the lowercase column set and the map keys that search builds.
		return ((String) params.get("id_column")).toLowerCase();
	}

	/** The table's column names in lower case. */
	private Set<String> getColumns(Connection conn) throws SQLException {
		Set<String> columns = new HashSet<String>();
		// The table name is uppercased for the metadata lookup, with any catalog and schema, and
		// the names are lowercased so later checks ignore case. A table the metadata does not find
		// gives an empty set, and every checkColumn then throws.
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, getTable().toUpperCase(), null)) {
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME").toLowerCase());
		}
		return columns;
	}

	private String checkColumn(Set<String> columns, String name) throws SQLException {
		// Returns the name as given, in its original case, so the SQL text carries the caller's
		// spelling; only names found among the table's columns reach the SQL string.
		if (!columns.contains(name.toLowerCase()))
			throw new SQLException("Unknown column " + name + " of " + getTable());
		return name;
	}

	public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode,
			HashMap<String, Object> controls) {
		Connection conn = null;
		try {
			conn = getConnection();
			Set<String> columns = getColumns(conn);
			// One list fixes the order of both the column list and the bindings, so column i
			// always gets value i: attrs a=1 and b=2 give INSERT INTO T (a, b) VALUES (?, ?) bound
			// to 1 and 2.
			List<String> names = new ArrayList<String>(attrs.keySet());
			StringBuilder cols = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (String name : names) {
				cols.append(cols.length() > 0 ? ", " : "").append(checkColumn(columns, name));
				marks.append(marks.length() > 0 ? ", ?" : "?");
			}
			String sql = "INSERT INTO " + getTable() + " (" + cols + ") VALUES (" + marks + ")";
			// Asks the driver to return the generated value of the key column.
			try (PreparedStatement ps = conn.prepareStatement(sql, new String[] { getIdColumn().toUpperCase() })) {
				for (int i = 0; i < names.size(); i++)
					ps.setObject(i + 1, toDb(attrs.get(names.get(i))));
				ps.executeUpdate();
				try (ResultSet keys = ps.getGeneratedKeys()) {
					// With no generated key the id falls back to the key attribute passed in; if
					// that is absent too, String.valueOf(null) gives the text "null".
					String id = keys.next() ? keys.getString(1) : String.valueOf(attrs.get(getIdColumn()));
					return new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, id);
				}
			}
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create", e.getMessage(), e);
			// Any exception, from an unknown column to a database error, gives FAILURE with a null
			// id and the exception's message.
			DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null);
			result.setError(e.getMessage());
			return result;
		} finally {
			// Runs on success and failure alike; conn is null only when getConnection itself
			// failed.
			if (conn != null)
				returnConnection(conn, true);
		}
	}

	public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date date, OperationMode mode,
			HashMap<String, Object> controls) {
		Connection conn = null;
		DataProviderModifyResult result;
		try {
			conn = getConnection();
			Set<String> columns = getColumns(conn);
			List<String> names = new ArrayList<String>(attrs.keySet());
			// The key is dropped so it is never rewritten; it is bound only in the WHERE clause.
			names.remove(getIdColumn());
			StringBuilder sets = new StringBuilder();
			for (String name : names)
				sets.append(sets.length() > 0 ? ", " : "").append(checkColumn(columns, name)).append(" = ?");
			// Starts at 1, so attrs that are empty or hold only the key run no statement and still
			// report SUCCESS.
			int count = 1;
			if (names.size() > 0) {
				String sql = "UPDATE " + getTable() + " SET " + sets + " WHERE " + getIdColumn() + " = ?";
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					for (int i = 0; i < names.size(); i++)
						ps.setObject(i + 1, toDb(attrs.get(names.get(i))));
					// The id takes the last placeholder, after one per set column: with two
					// columns it goes to index 3.
					ps.setString(names.size() + 1, id);
					count = ps.executeUpdate();
				}
			}
			// Exactly one row must change; an unknown id updates 0 rows and gives FAILURE with no
			// error text.
			result = new DataProviderModifyResult(count == 1 ? DataProviderResult.Status.SUCCESS
					: DataProviderResult.Status.FAILURE);
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "modify", e.getMessage(), e);
			result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
			result.setError(e.getMessage());
		} finally {
			if (conn != null)
				returnConnection(conn, true);
		}
		// Set on both paths, after the connection has been returned.
		result.setId(id);
		return result;
	}

	public DataProviderRemoveResult remove(String id, Date date, OperationMode mode, HashMap<String, Object> controls) {
		Connection conn = null;
		DataProviderRemoveResult result;
		try {
			conn = getConnection();
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + getTable() + " WHERE "
					+ getIdColumn() + " = ?")) {
				ps.setString(1, id);
				// One row deleted means SUCCESS; an unknown id deletes nothing and gives FAILURE
				// without an error message.
				result = new DataProviderRemoveResult(ps.executeUpdate() == 1 ? DataProviderResult.Status.SUCCESS
						: DataProviderResult.Status.FAILURE);
			}
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "remove", e.getMessage(), e);
			result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			result.setError(e.getMessage());
		} finally {
			if (conn != null)
				returnConnection(conn, true);
		}
		result.setId(id);
		return result;
	}

	@Override
	public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
		// An internal search on the key from row 1 with no end; all matches are fetched and only
		// the first is used.
		DataProviderSearchResult sr = search(new SearchCriteria(getIdColumn(), id, SearchCriteria.Operator.EQUAL),
				attrs, 1L, -1L, null, null, controls, true);
		if (sr.getResultSet() == null || sr.getResultSet().isEmpty()) {
			DataProviderLookupResult result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE,
					new HashMap<String, Object>(), id);
			// A failed search passes its own error on; an empty one gives NOT_FOUND with an empty
			// value map.
			result.setError(sr.getError() != null ? sr.getError() : "NOT_FOUND");
			return result;
		}
		// The search builds each row as a DataProviderLookupResult, so the cast holds.
		return (DataProviderLookupResult) sr.getResultSet().get(0);
	}

	@Override
	public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
			String sortAttrName, SortOrder order, HashMap<String, Object> controls) {
		// Public callers go in as not internal.
		return search(criteria, attrs, start, end, sortAttrName, order, controls, false);
	}

	/**
	 * Rows start..end (from 1; end -1 for all) of the table that match the criteria, each a lookup
	 * result of the columns asked for (all columns for a null set) and the key. internal marks
	 * the provider's own lookups; the stand-in platform filters neither kind by authorization.
	 */
	public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
			String sortAttrName, SortOrder order, HashMap<String, Object> controls, boolean internal) {
		Connection conn = null;
		try {
			conn = getConnection();
			Set<String> columns = getColumns(conn);
			String key = getIdColumn();
			Set<String> selected = new LinkedHashSet<String>();
			// The key comes first and is always selected; LinkedHashSet keeps the order and drops
			// the key if attrs names it again.
			selected.add(key);
			// A null attrs selects every column of the table; each name is checked and lowercased.
			for (String attr : attrs == null ? columns : attrs)
				selected.add(checkColumn(columns, attr).toLowerCase());
			List<Object> args = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", selected)).append(" FROM ")
					.append(getTable());
			if (criteria != null)
				sql.append(" WHERE ").append(getFilter(criteria, columns, args));
			// The sort name is checked as well; any order other than DESCENDING, null included,
			// sorts ascending.
			if (sortAttrName != null)
				sql.append(" ORDER BY ").append(checkColumn(columns, sortAttrName))
						.append(order == SortOrder.DESCENDING ? " DESC" : " ASC");
			List<DataProviderResult> results = new ArrayList<DataProviderResult>();
			try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
				for (int i = 0; i < args.size(); i++)
					ps.setObject(i + 1, args.get(i));
				try (ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					// Rows are counted from 1, rows before start are read and skipped, and reading
					// stops once row passes end. For example, start 3 with end 4 returns rows 3
					// and 4, start 0 or 1 begins at the first row, and end 0 returns nothing.
					for (long row = 1; rs.next() && (end < 0 || row <= end); row++) {
						if (row < start)
							continue;
						HashMap<String, Object> values = new HashMap<String, Object>();
						for (int c = 1; c <= md.getColumnCount(); c++)
							values.put(md.getColumnLabel(c).toLowerCase(), rs.getObject(c));
						// The row's id is read from the key column, which is always selected.
						results.add(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, values,
								rs.getString(key)));
					}
				}
			}
			return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, results);
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "search", e.getMessage(), e);
			// On failure the result set is null; lookup treats that as not found and passes the
			// error on.
			DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
			result.setError(e.getMessage());
			result.setCause(e);
			return result;
		} finally {
			if (conn != null)
				returnConnection(conn, true);
		}
	}

	/** The WHERE text of a criteria; each value goes to args in the order of its placeholder. */
	private String getFilter(SearchCriteria criteria, Set<String> columns, List<Object> args) throws SQLException {
		Object first = criteria.getFirstArgument();
		Object second = criteria.getSecondArgument();
		switch (criteria.getOperator()) {
		case AND:
		case OR:
			// The left side's values are added before the right side's, matching the left-to-right
			// placeholders.
			return "(" + getFilter((SearchCriteria) first, columns, args) + " " + criteria.getOperator() + " "
					+ getFilter((SearchCriteria) second, columns, args) + ")";
		case IN:
			StringBuilder marks = new StringBuilder();
			for (Object value : (Collection<?>) second) {
				marks.append(marks.length() > 0 ? ", ?" : "?");
				args.add(toDb(value));
			}
			// An empty collection gives 1 = 0, which matches no row, and in that case the column
			// is not checked.
			return marks.length() == 0 ? "1 = 0" : checkColumn(columns, first.toString()) + " IN (" + marks + ")";
		case BEGINS_WITH:
			// Asterisks become SQL wildcards and a trailing one is added, so ab*c binds ab%c%.
			args.add(String.valueOf(second).replace('*', '%') + "%");
			return checkColumn(columns, first.toString()) + " LIKE ?";
		default:
			String column = checkColumn(columns, first.toString());
			// A null value gives IS NOT NULL for NOT_EQUAL and IS NULL for every other comparison,
			// with no value bound.
			if (second == null)
				return column + (criteria.getOperator() == SearchCriteria.Operator.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
			args.add(toDb(second));
			switch (criteria.getOperator()) {
			case EQUAL: return column + " = ?";
			case NOT_EQUAL: return column + " <> ?";
			case GREATER_THAN: return column + " > ?";
			case GREATER_EQUAL: return column + " >= ?";
			case LESS_THAN: return column + " < ?";
			case LESS_EQUAL: return column + " <= ?";
			// Any other operator fails the whole search with this message.
			default: throw new SQLException("Unsupported operator " + criteria.getOperator());
			}
		}
	}

	/**
	 * Locks the row's account by hand, as unlock does: locked, locked now, locked by hand.
	 */
	public DataProviderAccountLockResult lock(String id, OperationMode mode, HashMap<String, Object> controls) {
		// The lock time is now, and "1" goes to both the locked column and the by-hand column.
		return setLock(id, "1", new Date(), mode, controls);
	}

	/**
	 * Unlocks the row's account through modify: the lock columns, named after the table
	 * (USR_LOCKED, USR_LOCKED_ON, USR_MANUALLY_LOCKED for USR), become not locked, no lock time,
	 * not locked by hand. The controls go to modify as they are.
	 */
	public DataProviderAccountLockResult unlock(String id, OperationMode mode, HashMap<String, Object> controls) {
		return setLock(id, "0", null, mode, controls);
	}

	private DataProviderAccountLockResult setLock(String id, String locked, Date lockedOn, OperationMode mode,
			HashMap<String, Object> controls) {
		// Column names come from the table name: USR gives usr_locked, usr_locked_on and
		// usr_manually_locked, and a table lacking them makes modify fail in checkColumn.
		String prefix = getTable().toLowerCase() + "_";
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		attrs.put(prefix + "locked", locked);
		attrs.put(prefix + "locked_on", lockedOn);
		attrs.put(prefix + "manually_locked", locked);
		// No date is passed, and a null lockedOn binds SQL NULL; modify's rule applies, so an
		// unknown id gives FAILURE.
		DataProviderModifyResult modified = modify(id, attrs, null, mode, controls);
		DataProviderAccountLockResult result = new DataProviderAccountLockResult(modified.getStatus());
		result.setId(id);
		result.setError(modified.getError());
		result.setCause(modified.getCause());
		return result;
	}

	private static Object toDb(Object value) {
		// java.sql.Date and Timestamp are Dates too, so they also become a Timestamp with the same
		// milliseconds; other values pass unchanged.
		return value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value;
	}
}
