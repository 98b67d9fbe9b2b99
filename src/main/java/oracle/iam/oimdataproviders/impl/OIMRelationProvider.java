/*
 * Abstract base for relationship providers that keep parent-child links as rows of one database
 * table, whose table and column names subclasses supply. initialize records the capability list
 * and the two entity data providers, and the capability methods answer from that list. search
 * turns a SearchCriteria tree into a parameterized WHERE clause through getSearchFilter. It then
 * builds a SELECT DISTINCT, optionally wrapped for row-number paging, runs it on a connection from
 * the repository or the operational data source, and getResult turns the rows into an id list plus
 * per-id attribute maps. navigatePreview instead delegates the search to the contained entity's
 * data provider, using directory-style dn and scope controls.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataaccess.tcClientDataAccessException;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcErrorList;
import com.thortech.xl.dataobj.tcErrorReceiver;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcDateFormatter;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Changable;
import oracle.iam.platform.entitymgr.spi.relation.Creatable;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Modifyable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.Removable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.entitymgr.vo.SearchRule.SearchDepth;
import oracle.sql.TIMESTAMP;

public abstract class OIMRelationProvider implements RelationshipProvider, Creatable, BulkCreatable,
Lookupable, Modifyable, Navigatable, Removable, BulkRemovable, Previewable {
	
	
	/**
	 * Table and column names are concatenated straight into the SQL built by search and
	 * getSearchFilter, so a subclass must assign them before any search runs.
	 */
	protected String TABLE;
	protected String PARENT_ID_COLUMN;
	protected String CHILD_ID_COLUMN;
	protected String PRIORITY_COLUMN;
	
	protected static String PARENT = "Entity1";
	protected static String CHILD = "Entity2";
	
	/**
	 * Inserted verbatim as the ORDER BY expression of the paging row_number() in search, so when
	 * paging is used it must hold a column expression valid for TABLE.
	 */
	protected String SEARCH_ORDER_BY = "search-order-by";
	
	/**
	 * When non-null, connections are borrowed from and handed back to this repository; when null,
	 * getConnection falls back to the platform operational data source.
	 */
	protected Repository repos;
	/**
	 * search reads the "optimistic_locking" and "modify_timestamp_column" entries, so this map
	 * must be assigned before search; if it is null, the resulting exception is caught and search
	 * returns a failure result.
	 */
	protected Map<String, Object> params;
	protected ArrayList<Class> capabilities; 
    /**
     * Collects rejects from addError and addReject; it is created in initialize, so those methods
     * need initialize to have run first.
     */
    protected tcErrorList ioErrorList;
    /**
     * Filled lazily by getDatabase; initialize resets it to null so the next getDatabase call
     * fetches it again.
     */
    protected tcDataBase ioDataBase;
    /**
     * Passing this as the end argument to search turns paging off; any other end value enables the
     * row_number range.
     */
    protected static final long ALL_ROWS = -1;
    
    /**
     * navigatePreview casts the contained provider to Searchable, so it must implement that
     * interface for previews to work.
     */
    protected DataProvider containingEntityDataProvider;
	protected DataProvider containedEntityDataProvider;
	protected static final String DIV = " - ";

	// ------------------------------------------------------- Initialization
    @Override
	public void initialize(Repository repository, DataProvider containingDataProvider,
			DataProvider containedDataProvider, HashMap<String, Object> parameters) {
        // Registers nine capability interfaces; each call builds a fresh list, replacing any
        // earlier one.
        ioErrorList = new tcErrorList();
        ioDataBase = null;
		capabilities = new ArrayList(); 
        capabilities.add(Creatable.class);
        capabilities.add(BulkCreatable.class);
        capabilities.add(Changable.class);
        capabilities.add(Lookupable.class);
        capabilities.add(Navigatable.class);
        capabilities.add(Modifyable.class);
        capabilities.add(Removable.class);
        capabilities.add(BulkRemovable.class);
        capabilities.add(Previewable.class);
    	// Both providers are stored as given, with no null check; navigatePreview dereferences the
    	// contained one.
    	containingEntityDataProvider = containingDataProvider;
		containedEntityDataProvider = containedDataProvider;
	}
    
    @Override
	public boolean isCapable(Class capability) {
		// Membership uses equals on Class objects, so only the exact interfaces added in
		// initialize match, not subtypes.
		return capabilities.contains(capability);
	}

	@Override
	public List<Class> listAllCapabilities() {
		// Returns the live list itself, so a caller that changes it also changes what isCapable
		// and getCapability answer.
		return capabilities;
	}

	@Override
	public Object getCapability(Class capability) {
		// The provider implements the listed interfaces itself, so it returns this for a listed
		// capability and null for anything else.
		if (isCapable(capability)) {
			return this;
		}
		return null;
	}
	
	/**
	 * Chooses the source by the same repos null check that returnConnection uses, so a connection
	 * is always given back to the place it came from.
	 */
	protected Connection getConnection() throws Exception {
		Connection conn = null;
		if (repos != null) {
			conn = (Connection) repos.getConnection();
		} else {
			conn = Platform.getOperationalDS().getConnection();
		}
		return conn;
	}

	/**
	 * Exceptions from returning or closing are swallowed, so cleanup in a finally block cannot
	 * replace the caller's result with an error.
	 */
	protected void returnConnection(Connection conn, boolean release) {
		try {
			if (repos != null) {
				repos.returnConnection(conn, true);
			} else {
				conn.close();
			}
		} catch (Exception e) {
			// just swallow these
		}
	}
	
	/**
     * Gets an instance of the tcDatabase object
     * @return tcDatabase instance
     */
    public tcDataBase getDatabase()
    {
        // Fetches the XLDatabase instance once and reuses it; isDate and the date branches of
        // getSearchFilter reach the database through here.
        if(ioDataBase == null)
            ioDataBase = XLDatabase.getInstance();
        return ioDataBase;
    }    
    
    /**
     * Clears the list of tcErrors
     */
    public void clearErrors()
    {
        ioErrorList.clear();
    }

    /**
     * Adds a tcError to the list
     * @param poError the tcError to add
     */
    public void addError(tcError poError)
    {
        // Only errors whose action code is "E" are kept, and they go into the same reject list
        // that addReject uses; any other code is dropped silently.
        if(poError != null)
            if(poError.isAction.equals("E"))
                ioErrorList.addReject(poError);
    }

    /**
     * Adds a tcReject to the list
     * @param poReject the tcReject to add
     */
    public void addReject(tcError poReject)
    {
        // Accepts only action codes "F" and "R"; a null reject or any other code is ignored.
        if(poReject != null)
            if(poReject.isAction.equals("F") || poReject.isAction.equals("R"))
                ioErrorList.addReject(poReject);
    }

    /**
     * Adds an error receiver
     * @param poErrorReceiver the error receiver to add
     */
    public void addErrorReceiver(tcErrorReceiver poErrorReceiver)
    {
        ioErrorList.addErrorReceiver(poErrorReceiver);
    }

    /**
     * Removes an error receiver
     * @param poErrorReceiver the error receiver to remove
     */
    public void removeErrorReceiver(tcErrorReceiver poErrorReceiver)
    {
        ioErrorList.removeErrorReceiver(poErrorReceiver);
    }
	
    /**
     * Looks up the column's data type through a tcDataSet and reports true only when the type name
     * equals "Date", ignoring case; getSearchFilter uses this to decide between a plain comparison
     * and a day-range comparison.
     */
    private Boolean isDate(String attr) throws tcDataSetException {
		tcDataSet columnDataSet = new tcDataSet();
		if (columnDataSet.getColumnDataType(getDatabase(), attr).equalsIgnoreCase("Date")) {
			return true;
		}
		return false;
	}
    
    /**
     * Delegates parsing and formatting to tcDateFormatter and turns a ParseException into a
     * tcAPIException with severity "L" and a message naming the expected format.
     */
    private String formatDate(String val) throws tcAPIException {
		try {
			return tcDateFormatter.formatDate(val);
		} catch (ParseException e) {
			tcAPIException apiException = new tcAPIException(e.getMessage(),
					"Please check date format. Valild format should be: yyyy-MM-dd");
			apiException.setSeverity("L");
			throw apiException;
		}
	}
	
    /**
     * Turns each '*' wildcard into the SQL '%' wildcard, so "adm*" becomes "adm%"; getSearchFilter
     * compares the result with the input to detect that a wildcard was present.
     */
    private static String escapeFilterValue(String value) {
		String es = value.replace("*", "%");
		return es;
	}

    /**
     * Builds the WHERE fragment recursively and appends each bound value to args in the same
     * left-to-right order as its '?' placeholder appears in the text. Nested first-argument values
     * therefore come before nested second-argument values. The first argument is used as a column
     * name and concatenated into the SQL; only second-argument values are bound.
     */
    private String getSearchFilter(SearchCriteria criteria, String table, List<Object> args)
			throws tcDataSetException, tcAPIException, tcDataAccessException, tcClientDataAccessException {
		StringBuilder sb = new StringBuilder();
		Object arg1 = criteria.getFirstArgument();
		Object arg2 = criteria.getSecondArgument();
		Operator op = criteria.getOperator();
		String escStr, arg1Str, arg2Str, baseDate;
		boolean like = false;
		// A nested first argument is rendered into its own list, which is then appended to args,
		// so its placeholders stay ahead of the second argument's.
		if (arg1 instanceof SearchCriteria) {
			List<Object> args1 = new ArrayList<Object>();
			arg1Str = getSearchFilter((SearchCriteria) arg1, table, args1);
			if (args1.size() > 0) {
				args.addAll(args1);
			}
		} else {
			// A plain first argument is treated as a column name; the comparison branches below
			// prefix it with the table name.
			arg1Str = arg1.toString();
		}
		if (arg2 instanceof SearchCriteria) {
			List<Object> args2 = new ArrayList<Object>();
			arg2Str = getSearchFilter((SearchCriteria) arg2, table, args2);
			if (args2.size() > 0) {
				args.addAll(args2);
			}
		} else {
			arg2Str = arg2.toString();
			// Wildcard detection applies only to a plain second argument; a nested criteria never
			// sets like.
			escStr = escapeFilterValue(arg2Str);
			if (!escStr.equals(arg2Str)) {
				like = true;
			}
			arg2Str = escStr;
		}
		// AND and OR only wrap the two already-rendered sides in parentheses; their bound values
		// were added to args by the recursive calls above.
		if (op == Operator.AND) {
			sb.append("(( " + arg1Str + ") AND (" + arg2Str + "))");
		} else if (op == Operator.OR) {
			sb.append("(( " + arg1Str + ") OR (" + arg2Str + "))");
		} else if (op == Operator.EQUAL) {
			// A wildcard value turns equality into LIKE and skips the date check entirely, so
			// "adm*" becomes TABLE.col LIKE ? with "adm%" bound.
			if (like) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " LIKE ? ");
				args.add(arg2Str);
			} else if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " = ? ");
				args.add(arg2Str);
			} else {
				// Equality on a date column matches the whole day, from 00:00:00 through 23:59:59
				// of the given date, so the formatted date is bound twice.
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				// Oracle needs to_date to turn the concatenated string into a date; other
				// databases compare the column against the concatenated string directly.
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					args.add(baseDate); // the day is bound once for each end of the range
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" >= ")
							.append(" to_date(? || ' 00:00:00','yyyy-mm-dd hh24:mi:ss') and ").append(table)
							.append(".").append(arg1Str).append(" <= to_date(? || ' 23:59:59','yyyy-mm-dd hh24:mi:ss') ")
							.toString());
				} else {
					args.add(baseDate); // the day is bound once for each end of the range
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" >= ")
							.append(" (? || ' 00:00:00') and ").append(table).append(".").append(arg1Str)
							.append(" <= (? || ' 23:59:59') ").toString());
				}
			}
			// like is local to this call, so this reset has no effect outside the EQUAL branch.
			like = false;
		} else if (op == Operator.GREATER_THAN) {
			// On a date column "greater than" means after the end of the given day, so every time
			// on that day is excluded.
			if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " > ?");
				args.add(arg2Str);
			} else {
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" > ")
							.append(" to_date(? || ' 23:59:59','yyyy-mm-dd hh24:mi:ss') ").toString());
				} else {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" > ")
							.append(" (? || ' 23:59:59') ").toString());
				}
			}
		} else if (op == Operator.GREATER_EQUAL) {
			// On a date column "greater or equal" starts at 00:00:00 of the given day, so the
			// whole day is included.
			if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " >= ?");
				args.add(arg2Str);
			} else {
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" >= ")
							.append(" to_date(? || ' 00:00:00','yyyy-mm-dd hh24:mi:ss') ").toString());
				} else {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" >= ")
							.append(" (? || ' 00:00:00') ").toString());
				}
			}
		} else if (op == Operator.LESS_THAN) {
			// On a date column "less than" means before 00:00:00 of the given day, so that whole
			// day is excluded.
			if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " < ?");
				args.add(arg2Str);
			} else {
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" < ")
							.append(" to_date(? || ' 00:00:00','yyyy-mm-dd hh24:mi:ss') ").toString());
				} else {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" < ")
							.append(" (? || ' 00:00:00') ").toString());
				}
			}
		} else if (op == Operator.LESS_EQUAL) {
			// On a date column "less or equal" runs through 23:59:59 of the given day, so the
			// whole day is included.
			if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " <= ?");
				args.add(arg2Str);
			} else {
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" <= ")
							.append(" to_date(? || ' 23:59:59','yyyy-mm-dd hh24:mi:ss') ").toString());
				} else {
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" <= ")
							.append(" (? || ' 23:59:59') ").toString());
				}
			}
		} else if (op == Operator.NOT_EQUAL) {
			// A wildcard turns inequality into NOT LIKE; for a date column, inequality keeps rows
			// outside the given day by joining the two bounds with "or".
			if (like) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " NOT LIKE ?");
				args.add(arg2Str);
			} else if (!isDate(arg1Str)) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " != ?");
				args.add(arg2Str);
			} else {
				baseDate = formatDate(arg2Str);
				args.add(baseDate);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					args.add(baseDate); // the day is bound once for each end of the range
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" < ")
							.append(" to_date(? || ' 00:00:00','yyyy-mm-dd hh24:mi:ss') or ").append(table)
							.append(".").append(arg1Str).append(" > to_date(? || ' 23:59:59','yyyy-mm-dd hh24:mi:ss') ")
							.toString());
				} else {
					args.add(baseDate); // the day is bound once for each end of the range
					sb.append(new StringBuilder().append(table).append(".").append(arg1Str).append(" < ")
							.append(" (? || ' 00:00:00') or ").append(table).append(".").append(arg1Str)
							.append(" > (? || ' 23:59:59') ").toString());
				}
			}
			like = false;
		}
		// An operator matched by none of the branches leaves the builder empty, so an empty string
		// is returned.
		return sb.toString();
	}
    
    @Override
    public RelationshipNavigateResult search(SearchCriteria criteria, Set<String> attrs, long start, long end) {
    	final String METHOD_NAME = "search";
    	// With paging on, start and end are bound as inclusive row numbers in a "between ? and ?"
    	// clause.
    	boolean hasPaging = (end != ALL_ROWS);

        Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		// attrs is changed in place: the key column, and possibly the timestamp column, are added
		// to the caller's set.
		if (attrs == null) {
			attrs = new HashSet<String>();
		}
		
		// Results are keyed by the opposite column: a filter on the parent id yields child ids,
		// and vice versa. A nested criteria, or a filter on any other column, defaults to the
		// child column.
		String searchedKey = null;
		Object obj = criteria.getFirstArgument();
		if (obj instanceof String) {
			String searchKey = (String) criteria.getFirstArgument();
			if (searchKey.equals(PARENT_ID_COLUMN)) {
				searchedKey = CHILD_ID_COLUMN;
			} else if (searchKey.equals(CHILD_ID_COLUMN)) {
				searchedKey = PARENT_ID_COLUMN;
			} else {
				searchedKey = CHILD_ID_COLUMN;
			}
		} else {
			searchedKey = CHILD_ID_COLUMN;
		}
		// The key column is always selected because getResult reads each row's id from it.
		attrs.add(searchedKey);

		RelationshipNavigateResult result;
		try {
			conn = getConnection();
			StringBuffer sqlStmt = new StringBuffer("Select distinct ");

			// Get the last modify timestamp for optimistic locking (if requested).
			if (params.get("optimistic_locking") != null && (Boolean) params.get("optimistic_locking")) {
				// Add timestamp to selected columns unless it was explicitly requested as an attribute.
				// getResult() will remove it from the attribute array returned to OIM.
				if (!attrs.contains(params.get("modify_timestamp_column"))) {
					attrs.add((String) params.get("modify_timestamp_column"));
				}
			}

			/* Form query. Distinct is used to remove multiple entries for parent/child pairs when they have
			 * identical name attributes. */
			String attrList[] = new String[attrs.size()];
			// This array snapshot fixes the column order used both for the SELECT list and for
			// reading values back in getResult.
			attrList = (String[]) attrs.toArray(attrList);

			for (String attr : attrList) {
				if (attr != null) {
					sqlStmt.append(attr + ", ");
				}
			}
			
			
			// When paging, the trailing ", " is followed by the row_number column, so no trimming
			// is needed in this branch.
			if (hasPaging) {
				sqlStmt.append(" row_number() over (order by ");
				sqlStmt.append(SEARCH_ORDER_BY);
				sqlStmt.append(" asc) as rownumber");
			} else {
				// remove trailing comma, that is, remove the last ", "
				sqlStmt.deleteCharAt(sqlStmt.length() - 2);
			}
			
			sqlStmt.append(" from " + TABLE + " where ");

			// Filter on search criteria.
			List<Object> args = new ArrayList<Object>();
			// args is filled in placeholder order while the filter text is built, so the binding
			// loop below can number the values sequentially.
			String where_condition = getSearchFilter(criteria, this.TABLE, args);
			sqlStmt.append(where_condition);
			
			// The paging filter on rownumber can only be applied in an outer query, so the inner
			// SELECT is wrapped using each database's own syntax.
			if (hasPaging) {
				
				// wrap in an outer query since "rownumber" cannot be referenced directly in the inner where clause

				if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
					sqlStmt.insert(0, "select * from ("); 
					sqlStmt.append(") where rownumber between ? and ?"); 					
				} else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
					// This is only the name of the common table expression; it must be a valid
					// identifier and is used only inside this statement.
					String qName = "OIM_QUERY_" + System.currentTimeMillis();
					sqlStmt.insert(0, "with " + qName + " as(");
					sqlStmt.append(") ");
					sqlStmt.append("select * from " + qName + " where rownumber between ? and ?");
				}
			}

			pstmt = conn.prepareStatement(sqlStmt.toString());
			int count = 1;
			// Every filter value is bound as a string through toString, including dates, which
			// getSearchFilter has already formatted as strings.
			for (Object arg : args) {
				pstmt.setObject(count++, arg.toString());
			}
			
			// The paging bounds are bound after the filter values because the "between" clause
			// comes last in the statement text.
			if (hasPaging) {
				pstmt.setLong(count++, start);
				pstmt.setLong(count++, end);
			}
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(), METHOD_NAME, sqlStmt.toString());
			
			// Iterate returned results and populate arraylist/hashmap required
			// by DataProvider.
			try {
				
				//**************** Performance Statistics *******************//
				long startTime = -1;
				// Timing runs only when performance debugging is on, and the measurement is
				// printed to standard output rather than logged.
				if (RoleManagerUtils.isDebugPerf()) {
					startTime = RoleManagerUtils.startTime();
				}
				//*********************************************************//
				
				rset = pstmt.executeQuery();
				
				//******************** Performance Statistics *****************//
				if (RoleManagerUtils.isDebugPerf()) {
					long endTime = RoleManagerUtils.elapsedTime(startTime);
					StringBuffer perfMsg = new StringBuffer();
					perfMsg.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
					perfMsg.append(" - search criteria = ").append(criteria);
					perfMsg.append(", query = ").append(sqlStmt);
					perfMsg.append(" -- time = ").append(endTime);
					System.out.println(perfMsg.toString());
				}
				//*************************************************************//
				
				List<String> rList = new ArrayList<String>();
				// getResult fills rList with ids in row order and returns the attribute maps keyed
				// by the same ids.
				HashMap<String, HashMap<String, Object>> rData = getResult(rset, searchedKey, attrList, attrs, rList);

				if (RoleManagerUtils.isDebug()) {
					RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "rList = " + rList);
					RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "rData = " + rData);
				}

				result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, rData, new HashMap());

			} catch (SQLException sqle) {
				RelationshipNavigateResult failure = new RelationshipNavigateResult(
						ProviderResult.Status.FAILURE, null, null, null);
				failure.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, sqle);
				return failure;
			}
		} catch (Exception e) {
			RelationshipNavigateResult failure = new RelationshipNavigateResult(
					ProviderResult.Status.FAILURE, null, null, null);
			failure.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e);
			return failure;
		} finally {
			// Each resource is closed in its own try, so a failure closing one does not skip the
			// others; this also runs when a failure result is returned.
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception e) {
			}
		}
		return result;
    }
    
    @Override
	public RelationshipNavigateResult navigatePreview(List<SearchRule> criterias, SearchCriteria obligation,
			Set<String> attrNames, int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order) {
        
    	// Only the first search rule is used, so an empty list makes criterias.get(0) throw
    	// IndexOutOfBoundsException.
    	String METHOD_NAME = "navigatePreview";
		// only the first search rule is used
		SearchRule criteria = criterias.get(0);

		if (RoleManagerUtils.isDebug()) {
			RoleManagerUtils.debug(METHOD_NAME + " - " + METHOD_NAME + " - " + criteria + " - " + obligation + " - " + attrNames + " - "
					+ depth + " - " + start + " - " + end + " - " + sortAttrName + " - " + order);
		}

		RelationshipNavigateResult result = null;
		List<String> rList = new ArrayList<String>();
		HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
		
		//Create the control information
		HashMap<String, Object> controls = new HashMap<String, Object>();
		// The control map carries the search base as "dn" and the numeric scope from
		// getSearchScope as "scope" to the contained provider.
		String baseDN = criteria.getSearchBase();
		if(baseDN != null)
			controls.put("dn", baseDN);
		
		int searchScope = getSearchScope(criteria.getSearchDepth());
		if(searchScope != -1)
			controls.put("scope", searchScope);
		
		// Combining the rule with the obligation by AND limits results to what both allow.
		if (obligation != null) {
			// Delegated administrators.
			// Add obligation to criteria.
			criteria = new SearchRule(criteria, obligation, Operator.AND);
		}
		
		//Search for the contained entity
		DataProviderSearchResult dpsr = ((Searchable)containedEntityDataProvider).search(criteria, attrNames, start, end, sortAttrName, 
				getEntityOrder(order), controls);
		// On success each result is cast to a lookup result; its id goes to rList, and its
		// attribute map is stored under that id.
		if(dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
			List<DataProviderResult> resultSet = dpsr.getResultSet();
			
			for (DataProviderResult dpr: resultSet) {
				DataProviderLookupResult dplr = (DataProviderLookupResult) (Object) dpr;
				String id = dplr.getId();
				rList.add(id);
				relationShipData.put(id, dplr.getResult());
			}
			if (RoleManagerUtils.isDebug()) {
				RoleManagerUtils.debug(METHOD_NAME + " - FOUND - " + rList);
			}
			
			result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, relationShipData, null);
			LDAPUtil.traceResults(METHOD_NAME, result);
		} else {
            // The contained entity search failed
            Throwable e = dpsr.getCause();            
			// On failure the result carries both the provider's cause and its error message.
			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
					null, null, null, e);
			String error = dpsr.getError();
			result.setError(error);
		}
		return result;
	}
	
    /**
     * Maps the depth to a numeric scope: object 0, one level 1, subtree 2; null or any other depth
     * also yields 0.
     */
    private int getSearchScope(SearchDepth searchDepth) {
		int scope = 0;
		if (searchDepth == SearchDepth.OBJECT_SCOPE) {
			scope = 0;
		} else if (searchDepth == SearchDepth.ONELEVEL_SCOPE) {
			scope = 1;
		} else if (searchDepth == SearchDepth.SUBTREE_SCOPE) {
			scope = 2;
		}
		return scope;
	}
    
    /**
     * Only an explicit DESCENDING maps to descending; null or any other value gives ascending.
     */
    Searchable.SortOrder getEntityOrder(Navigatable.SortOrder order) {
		Searchable.SortOrder entityOrder = Searchable.SortOrder.ASCENDING;
		if(order != null && order.equals(Navigatable.SortOrder.DESCENDING)) {
			entityOrder = Searchable.SortOrder.DESCENDING;
		}
		return entityOrder;
	}
    
	
	/**
	 * Iterates through the result set. An entry is returned for each 'id' with
	 * all of the attributes in a hash map that is put into the rData map, which
	 * will be used to construct the RelationshipNavigateResult.
	 */
	private HashMap<String, HashMap<String, Object>> getResult(ResultSet rset,
			String searchedKey, String[] attrList, Set<String> attrs, List<String> rList) throws SQLException {

		//**************** Performance Statistics *******************//
		long startTime = -1;
		if (RoleManagerUtils.isDebugPerf()) {
			startTime = RoleManagerUtils.startTime();
		}
		//*********************************************************//
		
 		HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();

		// note: only "id" is stored in the rList, with other attributes in the rData map
		while (rset.next()) {
			// this row will be put into the rData map
			HashMap<String, Object> row = new HashMap<String, Object>();
			// The id comes from the key column chosen in search. If two rows share an id, rList
			// holds it twice while rData keeps only the later row.
			String id = rset.getString(searchedKey);
			rList.add(id);
			
			// set attributes for the 'id'.  Note there must be only one set returned because we do
			// "Select distinct(attributes)" in query.
			for (String attr : attrList) {
				if (attr != null) {
					// note: there can be both 'parent' and 'child' columns
					
					Object content = rset.getObject(attr);
					// Convert database timestamps to Date and numbers to Long.
					if(content instanceof TIMESTAMP) {
						// Oracle TIMESTAMP and JDBC Timestamp values both become java.util.Date
						// with the same millisecond value.
						row.put(attr, new Date(((TIMESTAMP) content).timestampValue().getTime()));
					} else if (content instanceof Timestamp) {
						row.put(attr, new Date(((Timestamp) content).getTime()));
					} else if (content instanceof BigDecimal) {
						// longValue drops any fraction, so a value of 12.7 is returned as 12.
						row.put(attr, new Long(((BigDecimal) content).longValue()));
					} else {
						row.put(attr, content);
					}
				}
			}
			Date timestamp = null;
			// The timestamp column is removed from every row whenever it is in attrs, so it never
			// appears in the returned attribute maps.
			if (attrs.contains(params.get("modify_timestamp_column"))) {
				// Remove the modify timestamp column from the returned attributes.
				timestamp = (Date) row.remove(params.get("modify_timestamp_column"));
			}
			rData.put(id, row);
		}
		
		//******************** Performance Statistics *****************//
		if (RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer perfMsg = new StringBuffer();
			perfMsg.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			perfMsg.append(" - getResult results size = ").append(rData.size());
			perfMsg.append(" -- time = ").append(endTime);
			System.out.println(perfMsg.toString());
		}
		//*************************************************************//
		
		return rData;
	}

}
