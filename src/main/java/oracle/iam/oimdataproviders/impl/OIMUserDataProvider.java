/*
 * Reads and writes user records for the entity layer, mostly by building Oracle collection arrays
 * and calling stored procedures in the OIM_USER_MGMT package, with a few direct SQL queries for
 * reads. initialize must run first: it copies colon-separated foreign-search settings into static
 * maps shared by every instance and publishes them under the key "usr". Create, single modify,
 * status changes and password reset wrap their work in a transaction callback; after setting
 * propagation on the shared transaction manager. Every modify-style path funnels into
 * modifyProcedureCall, which turns an attribute map into parallel column-name and value arrays
 * plus locale rows. Reads (lookup, isEnabled, passwords, manager chain, challenge answers) query
 * the user table or related tables and map rows into result objects.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcUserNotFoundException;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrievePasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderVerifyPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.RetrievePasswordable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.StatusCheckable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagerCheckable;
import oracle.iam.platform.entitymgr.spi.entity.UserRowVersionGetable;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * The class declares fourteen capability interfaces; initialize adds twelve of them to the
 * inherited capabilities set, and Lookupable and Searchable are not added in this class.
 */
public class OIMUserDataProvider extends OIMDataProvider implements 
        BulkModifyable, BulkRemovable, Lookupable, Searchable, 
        BulkStatusChangeable, 
        ResetPasswordable, RetrievePasswordable, VerifyPasswordable,
        StatusCheckable, StatusChangeable, 
        UserManagerCheckable, UserManagementChainable,
        UserRowVersionGetable, RetrieveChallengeResponse

{
	/**
	 * Pattern used by create and modifyProcedureCall to turn Date attribute values into strings
	 * for the stored procedures: two-digit day, month, four-digit year, then 24-hour time with
	 * seconds.
	 */
	private String parseStoredProcDateFormat = "dd-MM-yyyy HH:mm:ss";

	private String dbStoredProcDateFormat = "yyyy-mm-dd";

	/**
	 * Error text set on the lookup result when the search returns no rows.
	 */
	private String USER_NOT_FOUND = "USER_NOT_FOUND";

	/**
	 * Column label read from the dataset returned by the row-version query.
	 */
	private static final String USER_ROW_VERSION = "USR_ROWVER";
	
    /**
     * Classpath resource whose key/value pairs are loaded into queries; getUserRowVersion reads
     * its SQL from the key GET_USER_ROW_VERSION.
     */
    private static final String USER_AUDIT_HANDLER_QUERIES = 
          "META-INF/UserProfileAuditQueries.sql";
    
    /**
     * Filled once by the static initializer below and shared by all instances; it is created
     * before load is called, so when load throws an IOException it stays an empty Properties
     * object.
     */
    private static Properties queries = null;
    
    /**
     * Returns the SQL text stored under keyName, or null when the key is not in the loaded
     * resource.
     */
    public static String getQuery(String keyName) {
        
        return queries.getProperty(keyName);
    }
    
    static {
        
        // Runs once when the class is loaded, so the queries are available before any instance
        // method calls getQuery.
        try {
        
            InputStream queriesIS = 
                            OIMUserDataProvider.class.getClassLoader().
                                getResourceAsStream(USER_AUDIT_HANDLER_QUERIES);
            
            queries = new Properties();
            
            queries.load(queriesIS);
            
            queriesIS.close();
                        
        } catch (IOException e) {
            
            // A read failure is only logged; class loading continues and later getQuery calls
            // return null.
            Log.LOGGER.logp(Level.SEVERE, "OimUserDataProvider", "static query initalizer", 
                e.getMessage(), e);
            
        }
    }
	
	/**
	 * Chooses the propagation set before each transactional call: true selects REQUIRES_NEW and
	 * false selects NOT_SUPPORTED in create, statusChange, resetPassword and bulkStatusChange,
	 * while single modify selects REQUIRES_NEW in both branches.
	 */
	private static boolean USE_TX = true;

	/**
	 * Static and filled by initialize: foreign search column name to the table it belongs to;
	 * registered as the "usr" entry of entityForeignSearchColumnList.
	 */
	public static final Map<String, String> keyUserForeignSearchColumnTableMapping = new HashMap<String, String>();

	/**
	 * Foreign search column name to its display label, taken from the same index of the label
	 * parameter.
	 */
	public static final Map<String, String> keyUserForeignSearchColumnLabelMapping = new HashMap<String, String>();

	/**
	 * Foreign search column name to a join condition string of the form "fromKey = toKey".
	 */
	public static final Map<String, String> keyUserForeignSearchJoinMapping = new HashMap<String, String>();

	/**
	 * Foreign search table name to its table alias; keyed by table, so two columns on the same
	 * table share one entry and the later index wins.
	 */
	public static final Map<String, String> keyUserForeignSearchTableAliasMapping = new HashMap<String, String>();

	/**
	 * Reverse lookup: column alias to column name.
	 */
	public static final Map<String, String> keyUserForeignSearchColumnAliasMapping = new HashMap<String, String>();

	/**
	 * Forward lookup: column name to column alias, the inverse of the map above.
	 */
	public static final Map<String, String> keyUserForeignSearchAliasColumnMapping = new HashMap<String, String>();

	/**
	 * Foreign search column name to its outer-join setting string, taken unparsed from the
	 * parameter.
	 */
	public static final Map<String, String> keyUserForeignSearchColumnOuterMapping = new HashMap<String, String>();

	public OIMUserDataProvider() {

	}

	/**
	 * Configures the provider from parameter maps and must be called before any other method. It
	 * calls the superclass first, then adds capabilities and fills the inherited key mappings and
	 * the static foreign-search maps. The eight foreign_search_* parameters are parallel
	 * colon-separated lists: entry i of each describes one searchable column. A missing parameter
	 * gives a NullPointerException at split. Because the maps are static and never cleared,
	 * initializing several instances merges their entries, and repeated keys take the last value
	 * written.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Repository repository,
			HashMap<String, Object> parameters,
			HashMap<String, Object> entityParameters,
			HashMap<String,DataProvider> childEntityProviders) {
	    
	    super.initialize(repository, parameters, entityParameters, 
	    			childEntityProviders);

		capabilities.add(StatusCheckable.class);

		capabilities.add(StatusChangeable.class);

		capabilities.add(VerifyPasswordable.class);

		capabilities.add(RetrievePasswordable.class);

		capabilities.add(ResetPasswordable.class);

		capabilities.add(BulkModifyable.class);

		capabilities.add(BulkRemovable.class);

		capabilities.add(BulkStatusChangeable.class);
		
		capabilities.add(UserManagerCheckable.class);

		capabilities.add(UserManagementChainable.class);

		capabilities.add(UserRowVersionGetable.class); 

		capabilities.add(RetrieveChallengeResponse.class); 

		// Kept by reference, so getInitParams hands back the very map passed in here.
		params = parameters;

		entityParams = entityParameters;

		repos = repository;
		
		// Session used by create; modifyProcedureCall and remove fetch their own session from
		// Platform at call time instead.
		session = Platform.getToplinkSession();

		String usr_table = (String) parameters.get("table");

		String usr_id_column = (String) parameters.get("id_column");

		String usr_foreign_key_column = (String) parameters
				.get("usr_foreign_key_column");

		String org_table = (String) parameters.get("org_table");

		String org_id_column = (String) parameters.get("org_id_column");

		String org_foreign_key_column = (String) parameters
				.get("org_foreign_key_column");

		// Registers the user and organization id columns with their table names and foreign key
		// columns in the inherited mappings.
		keyTableNameMapping.put(usr_id_column, usr_table);

		keyForeignKeyMapping.put(usr_id_column, usr_foreign_key_column);

		keyTableNameMapping.put(org_id_column, org_table);

		keyForeignKeyMapping.put(org_id_column, org_foreign_key_column);

		String foreign_search_table_array = (String) parameters.get("foreign_search_table");

		String foreign_search_table_alias_array = (String) parameters.get("foreign_search_table_alias");

		String foreign_search_table_to_join_key_array = (String) parameters.get("foreign_search_table_to_join_key");

		String foreign_search_table_from_join_key_array = (String) parameters.get("foreign_search_table_from_join_key");

		String foreign_search_column_array = (String) parameters.get("foreign_search_column");
		
		String foreign_search_column_alias_array = (String) parameters.get("foreign_search_column_alias");

		String foreign_search_column_label_array = (String) parameters.get("foreign_search_column_label");

		String foreign_search_column_outer_join_array = (String) parameters.get("foreign_search_column_outer_join");
		
		// String.split drops trailing empty strings, so a value such as "T1:T2:" yields two
		// entries, and every list should have at least as many entries as foreign_search_table.
		String[] foreign_search_table = foreign_search_table_array.split(":");

		String[] foreign_search_table_alias = foreign_search_table_alias_array.split(":");

		String[] foreign_search_table_to_join_key = foreign_search_table_to_join_key_array.split(":");

		String[] foreign_search_table_from_join_key = foreign_search_table_from_join_key_array.split(":");

		String[] foreign_search_column = foreign_search_column_array.split(":");

		String[] foreign_search_column_alias = foreign_search_column_alias_array.split(":");

		String[] foreign_search_column_label = foreign_search_column_label_array.split(":");
		
		String[] foreign_search_column_outer_join = foreign_search_column_outer_join_array.split(":");
		
		// The loop is bounded by the table list length; if any other list is shorter, indexing it
		// throws ArrayIndexOutOfBoundsException and the remaining maps stay partly filled.
		// Example: tables "T1:T2", columns "C1:C2", from-keys "F1:F2", to-keys "K1:K2" map C1 to
		// T1 and to the join "F1 = K1", and C2 to T2 and "F2 = K2".
		for (int i = 0; i < foreign_search_table.length; i++) {

			keyUserForeignSearchColumnTableMapping.put(foreign_search_column[i], foreign_search_table[i]);

			keyUserForeignSearchColumnLabelMapping.put(foreign_search_column[i], foreign_search_column_label[i]);

			keyUserForeignSearchTableAliasMapping.put(foreign_search_table[i], foreign_search_table_alias[i]);

			keyUserForeignSearchColumnAliasMapping.put(foreign_search_column_alias[i], foreign_search_column[i]);

			keyUserForeignSearchAliasColumnMapping.put(foreign_search_column[i], foreign_search_column_alias[i]);

			keyUserForeignSearchColumnOuterMapping.put(foreign_search_column[i], foreign_search_column_outer_join[i]);

			keyUserForeignSearchJoinMapping.put(foreign_search_column[i],
					foreign_search_table_from_join_key[i] + " = "
							+ foreign_search_table_to_join_key[i]);

		} // end for

		// Publishes the static maps in the inherited per-entity maps under the key "usr"; the
		// references are shared, so later changes to the static maps show through these entries.
		entityForeignSearchColumnList.put("usr", keyUserForeignSearchColumnTableMapping);

		entityForeignSearchColumnJoinMap.put("usr", keyUserForeignSearchJoinMapping);

		entityForeignSearchTableAliasMap.put("usr", keyUserForeignSearchTableAliasMapping);

		entityForeignSearchColumnLabelMap.put("usr", keyUserForeignSearchColumnLabelMapping);

		entityForeignSearchColumnAliasMap.put("usr", keyUserForeignSearchColumnAliasMapping);

		entityForeignSearchAliasColumnMap.put("usr", keyUserForeignSearchAliasColumnMapping);

		entityForeignSearchColumnOuterMap.put("usr", keyUserForeignSearchColumnOuterMapping);
		
		// Authorization resource type this provider reports for user records.
		m_authzResource = PolicyConstants.Resources.USER;
	}
	

	

	/**
	 * Returns the parameter map stored by initialize, or null if initialize has not run.
	 */
	public Map<String, Object> getInitParams() {
		return params;
	}
	

	/**
	 * Reads the current user's key from the context user preferences; the result can be null or
	 * empty, and every caller substitutes its own fallback in that case.
	 */
	@SuppressWarnings("unchecked")
	private String getLoggedInUser() {

		String loggedUserKey = null;

		loggedUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		return loggedUserKey;

	}

	/**
	 * Returns the row-version bytes for a user, or null when userKey is null or empty or when the
	 * query raises a data access or dataset error (logged at SEVERE). The key is parsed with
	 * Long.parseLong, so a non-numeric key throws NumberFormatException, which is not one of the
	 * caught types and reaches the caller. The SQL comes from the loaded properties resource.
	 */
	@Override
	public byte[] getUserRowVersion(String userKey) {

		final String METHOD_NAME = "getUserRowVersion";
		
		byte[] rowver = null;

		if (userKey != null && !userKey.equals("")) {


			try {
			
				PreparedStatementUtil pstmt = new PreparedStatementUtil();
				pstmt.setStatement(getDatabase(), 
							getQuery("GET_USER_ROW_VERSION"));

				pstmt.setLong(1, Long.parseLong(userKey));

				pstmt.execute();

				tcDataSet rowverDS = pstmt.getDataSet();

				// The value is read from the first row of the result.
				rowverDS.goToRow(0);

				rowver = rowverDS.getByteArray(USER_ROW_VERSION);

			} catch (tcDataAccessException e) {
			
			    Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
			            METHOD_NAME, e.getMessage(), e);
			    
			} catch (tcDataSetException e) {
                
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                        METHOD_NAME, e.getMessage(), e);
            }


		}

		return rowver;

	}
	
	/**
	 * Creates one user by calling OIM_USER_MGMT.SingleUserCreate inside a transaction callback.
	 * The attribute map is changed in place: locale-map attributes are replaced or removed and
	 * every column already placed in the name list is deleted from it. The result carries the new
	 * user key on success. When the procedure reports no key it carries a failure status whose
	 * text depends on the return code. Any exception inside the callback marks the transaction
	 * rollback-only and yields "creation failed".
	 */
	public DataProviderCreateResult create(final HashMap<String, Object> inputAttr,
	        OperationMode mode, HashMap<String, Object> controls) 
   {
	    // Start time for the INFO timing log written after the transaction completes, so the
	    // logged time includes transaction handling.
	    final long startTime = System.currentTimeMillis();
	    
	    Log.LOGGER.entering(this.getClass().getName(), "create", 
	            new Object[] { inputAttr, mode});
	    
	    // Propagation is set on the manager returned by Platform right before execute, so it must
	    // be set on every call rather than once.
	    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        if (USE_TX) {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        else {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        }
	    
        final DataProviderCreateResult result  = (DataProviderCreateResult)txManager.execute(
                new OIMTransactionCallback<DataProviderCreateResult>() {
                    public DataProviderCreateResult process(TransactionStatus txStatus)
                    throws Throwable 
                    {
                        OracleConnection conn = null;
                        
                        DataProviderCreateResult result = null;
                        
                        Connection conn1 = null;
                
                        try {

                            Date date = new Date();

                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    parseStoredProcDateFormat);
                                       
                            String userId = ContextManager.getOIMUser();
                            String userKey = getLoggedInUser();
                            // With no logged-in user key, or an anonymous or empty OIM user, the
                            // requester key passed to the procedure becomes "-1000"; the procedure
                            // argument is built with Long.parseLong, so the key must be numeric.
                            if (userKey == null || userKey.equals("")
                                    || userId.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)
                                    || userId.equals("")) {                            
                            userKey = "-1000";
                            }
                                    
                            formatter.format(date);
                
                            // The pooled connection is kept in conn1 so the finally block can
                            // return it; the unwrapped OracleConnection is needed to build ARRAY
                            // and ArrayDescriptor objects.
                            conn1 = getConnection();
                            conn = conn1.unwrap(OracleConnection.class);
                            
                            if (conn == null) {
                                
                                throw new Exception(LRB.DEFAULT.getString(
                                        "IAM-0011023"));
                            }

                            Set<String> attrNames = inputAttr.keySet();

                            StringBuffer attrColList = new StringBuffer();

                            List<String> attrValList = new ArrayList<String>();
                            
                            List<String> attrColNameList = new ArrayList<String>();

                            // Attributes named in the multi-language sets come as locale maps;
                            // this call appends their base values to the name and value lists and
                            // returns (locale, column, value) rows for the other locales. With
                            // addNull false, null or blank entries are skipped.
                            HashSet<Object[]> localeDataSet = getMLSLocaleDataSet(
                                    getMLSAttrNameSet(), inputAttr, attrColNameList,
                                    attrValList, false);
                            
                            HashSet<Object[]> multiRepresentedDataSet = getMLSLocaleDataSet(
                                    getMultiRepresentedAttrNameSet(), inputAttr, attrColNameList, 
                                    attrValList, false);
                            
                            // Both kinds of locale rows go to the procedure in one array.
                            localeDataSet.addAll(multiRepresentedDataSet);
                            
                            // attrNames is the live keySet of inputAttr, so this removes those
                            // columns from inputAttr itself and keeps them from being added a
                            // second time by the loop below.
                            attrNames.removeAll(attrColNameList);
                            
                            // Only non-null values are sent on create, so a null attribute is
                            // simply left out. Each accepted column is added to attrColNameList
                            // and attrValList at the same position, keeping index i of names
                            // matched to index i of values.
                            for (String name : attrNames) {

                                Object attrVal = inputAttr.get(name);

                                if (attrVal != null) {

                                    attrColList.append(name);

                                    attrColList.append(',');
                                    
                                    attrColNameList.add(name);

                                    // Dates become strings in parseStoredProcDateFormat; every
                                    // other value is sent as its toString form.
                                    if (attrVal instanceof Date) {

                                        String date_format1 = formatter
                                                .format(attrVal);

                                        attrValList.add(date_format1);
                                    } else {

                                        attrValList.add(attrVal.toString());
                                    }
                                } // end if

                            }// end for
                            // delete last comma

                            if (attrColList.length() > 0)
                                attrColList.deleteCharAt(attrColList.length() - 1);

                            // Both the value list and the column-name list are sent as
                            // OIM_TYP_CHARARR collections built on the unwrapped connection.
                            ArrayDescriptor descriptor = new ArrayDescriptor(
                                    "OIM_TYP_CHARARR", conn);

                            ARRAY dbarray = new ARRAY(descriptor, conn,
                                    attrValList.toArray());
                            
                            // Converts the collected locale rows into one database array for the
                            // p_arMLSColLocaleValue argument.
                            ARRAY mlsValArray = getMLSLocaleARRAY(conn, localeDataSet);
                            
                            ArrayDescriptor descriptorForColName = new ArrayDescriptor(
                                  "OIM_TYP_CHARARR", conn);
                            
                            ARRAY dbarrayForColName = new ARRAY(descriptorForColName, conn,
                                  attrColNameList.toArray());

                            StoredProcedureCall spCall = getSingleUserCreateSPCall(
                                    userKey, dbarrayForColName, mlsValArray, dbarray);

                            Vector<DatabaseRecord> resultOfStoredProc = null;

                            // Only a DatabaseException whose cause is an SQLException with error
                            // code 4068 is retried, once, with a freshly built call from the same
                            // arrays; any other failure, or a second failure, goes to the outer
                            // catch and rolls the transaction back.
                            try {
                                
                                resultOfStoredProc = session.executeSelectingCall(spCall);
                                
                            } catch (DatabaseException e) {
                                
                                if (!(e.getCause() instanceof SQLException))
                                    throw e;
                                
                                SQLException ee = (SQLException) e.getCause();
                                
                                if (ee.getErrorCode() != 4068) {
                                    
                                    throw e; // re-throw the exception
                                }
                                
                                spCall = getSingleUserCreateSPCall(
                                        userKey, dbarrayForColName, mlsValArray, dbarray);
                                
                                resultOfStoredProc = session.executeSelectingCall(spCall);
                            }
                            
                            // When the procedure returns no rows the callback returns null and
                            // create returns null.
                            if(resultOfStoredProc!=null){

                                // All three outputs come from the first returned record; a missing
                                // return code makes String.valueOf produce "null", whose parse
                                // throws and lands in the failure catch.
                                Long retcode = Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out")));

                                String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));

                                Long key = (Long) resultOfStoredProc.get(0).get("p_intNewUserKey_out");

                                // A null new key means no user was created. Return code -20109
                                // gives a failure whose text and error are both "-20109"; return
                                // code -20110 with "ORA-01400" in the message gives text and error
                                // "-20110"; any other code gives the procedure's message as the
                                // text with no error set. These branches do not mark the
                                // transaction rollback-only.
                                if(key == null){
                                    if(retcode == -20109L){
                                        result = new DataProviderCreateResult(
                                                DataProviderResult.Status.FAILURE, retcode
                                                .toString());
                                        result.setError("-20109");
                                    }
                                    else if(retcode == -20110L && errMsg.contains("ORA-01400")){
                                        String errCodeUSRInsert = String.valueOf(-20110);                                        
                                        result = new DataProviderCreateResult(
                                                DataProviderResult.Status.FAILURE, errCodeUSRInsert);
                                        result.setError(errCodeUSRInsert);
                                    } else {
                                        result = new DataProviderCreateResult(
                                                DataProviderResult.Status.FAILURE, errMsg);
                                    }
                                    Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                            "create", errMsg);
                                } else {
                                    // Success carries the new user key as a decimal string.
                                    result = new DataProviderCreateResult(
                                            DataProviderResult.Status.SUCCESS,
                                            key.toString());
                                }
                            }
                        }catch (SQLException sqle) {
                            txStatus.setRollbackOnly();
                            result = new DataProviderCreateResult(
                                    DataProviderResult.Status.FAILURE, "creation failed");
                            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                    "create", sqle.toString());
                        } catch (Exception e) {
                            txStatus.setRollbackOnly();
                            result = new DataProviderCreateResult(
                                    DataProviderResult.Status.FAILURE,

                                    "creation failed");
                            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                    "create", e.toString());

                        } finally {

                            // The connection goes back to the repository on every path; a failure
                            // while returning it is ignored so it cannot replace the result.
                            try {
                                if (conn1 != null)
                                    returnConnection(conn1, true);
                            } catch (Exception ex) {

                            }

                        }
                        return result;
                    }
        });

		Log.LOGGER
				.logp(Level.INFO, this.getClass().getName(),
						"create User",
						"Time required in millis for Create User : "
								+ (System.currentTimeMillis() - startTime));
		return result;

	}
	
	/**
	 * Builds the SingleUserCreate call with bound named arguments for column names, values, locale
	 * rows and requester key, and three outputs: new key, return code and error message. userKey
	 * is parsed with Long.parseLong, so a non-numeric key throws NumberFormatException while the
	 * call is built.
	 */
	private StoredProcedureCall getSingleUserCreateSPCall(String userKey,
	        ARRAY attrColList, ARRAY mlsValArray, ARRAY dbarray) {
	    
			StoredProcedureCall spCall = new StoredProcedureCall();

			spCall.setProcedureName("OIM_USER_MGMT.SingleUserCreate");

			spCall.addNamedArgumentValue("p_arColumnlist", attrColList);

			spCall.addNamedArgumentValue("p_arColumnValue", dbarray);
			
			spCall.addNamedArgumentValue("p_arMLSColLocaleValue", mlsValArray);

			spCall.addNamedArgumentValue("p_intUserKey", Long
					.parseLong(userKey));

			spCall.addNamedOutputArgument("p_intNewUserKey_out",
					"p_intNewUserKey_out", Long.class);

			spCall.addNamedOutputArgument("p_intReturnCode_out",
					"p_intReturnCode_out", Long.class);

			spCall.addNamedOutputArgument("p_strErrMessage_out",
					"p_strErrMessage_out", String.class);

			spCall.setUsesBinding(true);

			return spCall;

	}
	
	/**
	 * Builds the BulkUserModify call: requester key, numeric array of user keys, column names,
	 * column values and locale rows, with return code and error message as outputs. The userKey
	 * goes through String.valueOf, so a null key becomes "null" and the parse throws
	 * NumberFormatException.
	 */
	private StoredProcedureCall getBulkUserModifySPCall(String userKey,
      ARRAY attrColList, ARRAY idArray, ARRAY colValArray, ARRAY mlsValArray) {

	    StoredProcedureCall spCall = new StoredProcedureCall();
	
	    spCall.setProcedureName("OIM_USER_MGMT.BulkUserModify");
	
	    spCall.addNamedArgumentValue("p_intUserKey", Long.parseLong(String
	          .valueOf(userKey)));
	
	    spCall.addNamedArgumentValue("p_arUSRList", idArray);
	
	    spCall.addNamedArgumentValue("p_arColumnlist", attrColList);
	
	    spCall.addNamedArgumentValue("p_arColumnValue", colValArray);
	    
	    spCall.addNamedArgumentValue("p_arMLSColLocaleValue", mlsValArray);
	
	    spCall.addNamedOutputArgument("p_intReturnCode_out",
	          "p_intReturnCode_out", Long.class);
	
	    spCall.addNamedOutputArgument("p_strErrMessage_out",
	          "p_strErrMessage_out", String.class);
	
	    spCall.setUsesBinding(true);
	
	    return spCall;
	}
	
	/**
	 * Builds the BulkUserDelete call from the requester key and a numeric array of user keys, with
	 * return code and message outputs; the key parse follows the same rule as the bulk modify
	 * builder.
	 */
	private StoredProcedureCall getBulkUserDeleteSPCall(String userKey,
      ARRAY idArray) {

	    StoredProcedureCall spCall = new StoredProcedureCall();
	
	    spCall.setProcedureName("OIM_USER_MGMT.BulkUserDelete");
	
	    spCall.addNamedArgumentValue("p_intUserKey", Long.parseLong(String
	          .valueOf(userKey)));
	
	    spCall.addNamedArgumentValue("p_arUSRList", idArray);
	
	    spCall.addNamedOutputArgument("p_intReturnCode_out",
	          "p_intReturnCode_out", Long.class);
	
	    spCall.addNamedOutputArgument("p_strErrMessage_out",
	          "p_strErrMessage_out", String.class);
	
	    spCall.setUsesBinding(true);
	
	    return spCall;
	}
	

	/**
	 * Applies one attribute map, bulkRecords[0], to every id in a single BulkUserModify call with
	 * no transaction callback; other records and timestamps are not read. An empty bulkRecords or
	 * timeStamp array, or a non-numeric id, throws before the try block and reaches the caller.
	 * Return code 0 gives SUCCESS with one success entry per id; any other code gives FAILURE with
	 * one failure entry per id carrying the message. An exception or an empty procedure result
	 * returns FAILURE with no per-id entries.
	 */
	public DataProviderBulkResult modify(String[] id,
			HashMap<String, Object> bulkRecords[], Date[] timeStamp,
			OperationMode mode){

	    Log.LOGGER.entering(this.getClass().getName(), "BulkModify", 
	            new Object[] { id, bulkRecords[0], timeStamp[0], mode});

		List<Long> idList = new ArrayList<Long>();

		for (String someid : id) {

			idList.add(Long.parseLong(someid));
		}

		DataProviderBulkResult result = new DataProviderBulkResult(
				DataProviderResult.Status.FAILURE);

		try {
		        
		    Vector<DatabaseRecord> resultOfStoredProc = modifyProcedureCall(
		          idList.toArray(new Long[idList.size()]), bulkRecords[0],
		          timeStamp[0], mode);
			
			
			if (resultOfStoredProc != null) {
				Long retcode = Long.parseLong(String
						.valueOf(resultOfStoredProc.get(0).get(
								"p_intReturnCode_out")));
	
				String errMsg = String.valueOf(resultOfStoredProc.get(0).get(
						"p_strErrMessage_out"));
	
				if (retcode.longValue() == 0l) {
					result = new DataProviderBulkResult(
							DataProviderResult.Status.SUCCESS);
	
					for (String idi : id) {
						DataProviderModifyResult result1 = new DataProviderModifyResult(
								DataProviderResult.Status.SUCCESS);
						result1.setId(idi);
						result.add(result1);
					} // end for
	
				} else {
					result = new DataProviderBulkResult(
							DataProviderResult.Status.FAILURE);
	
					for (String idi : id) {
						DataProviderModifyResult result1 = new DataProviderModifyResult(
								DataProviderResult.Status.FAILURE);
						result1.setId(idi);
						result1.setError(errMsg);
						result.add(result1);
	
					} // end for
					Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
							"Bulk Modify", errMsg);
				} // end else
			}
			
		} catch (Exception e) {

			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"Bulk modify", e.toString());

		}

		return result;
	}
	
	/**
	 * Changes one user's attributes through modifyProcedureCall inside a transaction callback. A
	 * non-numeric id throws NumberFormatException before the transaction starts. Return code 0
	 * gives SUCCESS; any other code gives FAILURE and logs the message. An exception marks the
	 * transaction rollback-only and leaves the callback result null, as does an empty procedure
	 * result.
	 */
	public DataProviderModifyResult modify(final String id,
			final HashMap<String, Object> attrs, final Date date, final OperationMode mode,
			HashMap<String, Object> controls) {
	    
	    Log.LOGGER.entering(this.getClass().getName(), "modify", 
	            new Object[] { id, attrs, date, mode});

		DataProviderModifyResult result = new DataProviderModifyResult(
				DataProviderResult.Status.FAILURE);

		final Long idList[] = { Long.parseLong(id) };

        // Both branches select REQUIRES_NEW, so this method starts a new transaction whatever
        // USE_TX holds.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        if (USE_TX) {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        else {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
    
        DataProviderModifyResult r = (DataProviderModifyResult)txManager.execute(
                    				new OIMTransactionCallback<DataProviderModifyResult>(){
                    
                    public DataProviderModifyResult process(TransactionStatus txStatus)
                    throws Throwable {
                        DataProviderModifyResult result = null;
                        try {
                                Vector<DatabaseRecord> resultOfStoredProc =
                                    modifyProcedureCall(idList, attrs, date, mode);
    			
                                if (resultOfStoredProc != null) {
                                    Long retcode = Long.parseLong(String
                                            .valueOf(resultOfStoredProc.get(0).get(
                                                    "p_intReturnCode_out")));
                
                                    String errMsg = String.valueOf(resultOfStoredProc
                                            .get(0).get("p_strErrMessage_out"));
                
                                    if (retcode.longValue() == 0l) {
                                        result = new DataProviderModifyResult(
                                                DataProviderResult.Status.SUCCESS);
                    
                                    } else {
                                        result = new DataProviderModifyResult(
                                                DataProviderResult.Status.FAILURE);
                                        Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                                "modify", errMsg);
                                    } // end else
                
                                }
                        }catch (Exception e) {
                                txStatus.setRollbackOnly();
                                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                        "modify", e.toString());

                        }
                        return result;
            }
        });
        // A null callback result is replaced by the FAILURE result created above, so callers never
        // receive null from this method.
        if(null != r){
            result = r;
        }
		return result;
	}
	
	
	 /**
	  * Shared worker for every modify-style call: it turns attrs into parallel name and value
	  * arrays plus locale rows and runs BulkUserModify for all keys in idList. attrs is changed in
	  * place (usr_locked_on may be added, locale maps replaced or removed, processed columns
	  * deleted), so callers must not reuse it. Errors are logged and rethrown so callers can roll
	  * back or build a failure. The returned vector holds the procedure's output record, or is
	  * null if the call returned nothing.
	  */
	 private Vector<DatabaseRecord> modifyProcedureCall(Long[] idList,
	          HashMap<String, Object> attrs, Date date, OperationMode mode)
	          throws Exception {

	    OracleConnection conn = null;

	    Connection conn1 = null;
	    Vector<DatabaseRecord> resultOfStoredProc = null;

	    try {
	
	      // When usr_locked is present and is null or "0", usr_locked_on is added with an empty
	      // string so the procedure receives that column as well.
	      if (attrs.containsKey("usr_locked")) {
	
	        Object lock_status = attrs.get("usr_locked");
	
	        if (lock_status == null || lock_status.equals("0"))
	
	          attrs.put("usr_locked_on", "");
	
	      }
	      
	      // get column list and values in string from the hash map
	
	      StringBuffer attrColList = new StringBuffer();
	
	      List<String> attrValList = new ArrayList<String>();
	      
          List<String> attrColNameList = new ArrayList<String>();

	      Date date1 = new Date();
	
	      SimpleDateFormat formatter = new SimpleDateFormat(
	              parseStoredProcDateFormat);
	
	     String userKey = getLoggedInUser();
	     String userId = ContextManager.getOIMUser();
	        // Without a logged-in requester only a single-user change is allowed, and that user's
	        // own key is used as the requester; with more than one id a bare Exception is thrown,
	        // which callers turn into a failure.
	        if (userKey == null || userKey.equals("")
	                || userId.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)
	                || userId.equals("")) {
	              
	            if(idList.length > 1){    
	                throw new Exception();
	            }
	            else {
	                
	              userKey = idList[0].toString();
	            }
	     }
	      conn1 = getConnection();
	      conn = conn1.unwrap(OracleConnection.class);
	
	      if (conn == null) {
	          throw new Exception(LRB.DEFAULT.getString(
	                  "IAM-0011023"));
	      }
	      
	      // addNull is true here, unlike create, so null or blank locale entries are still sent,
	      // letting a modify set those values to empty.
	      HashSet<Object[]> localeDataSet = getMLSLocaleDataSet(
	              getMLSAttrNameSet(), attrs, attrColNameList,
	              attrValList, true);
	      
	      HashSet<Object[]> multiRepresentedDataSet = getMLSLocaleDataSet(
	              getMultiRepresentedAttrNameSet(), attrs, attrColNameList,
	              attrValList, true);
	      
	      localeDataSet.addAll(multiRepresentedDataSet);
	      
	      Set<String> attrNames = attrs.keySet();
	
	      // Removes, through the live keySet, every column already placed in the name list, so
	      // each column appears once.
	      attrNames.removeAll(attrColNameList);

	      for (String name : attrNames) {
	
	        Object attrVal = attrs.get(name);
	
	        // A null value is kept as a column with a null entry in the value list, so the
	        // procedure receives an explicit null for it. Example: {C: null, D: "x"} yields names
	        // [C, D] and values [null, "x"], in the map's iteration order.
	        if (attrVal == null) {
	
	          attrColList.append(name);
	
	          attrColList.append(',');
	
	          attrValList.add(null);
	          
	          attrColNameList.add(name);

	          continue;
	
	        }
	
	        attrColList.append(name);
	
	        attrColList.append(',');
	        
	        attrColNameList.add(name);
	        
	
	        // Same conversion as create: Dates use parseStoredProcDateFormat, all else uses
	        // toString.
	        if (attrVal instanceof Date) {
	
	          String date_format1 = formatter.format(attrVal);
	
	          attrValList.add(date_format1);
	
	        } else {
	
	          attrValList.add(attrVal.toString());
	
	        }
	
	      }
	
	      // delete last comma
	      if (attrColList.length() > 0)
	        attrColList.deleteCharAt(attrColList.length() - 1);
	
	      ArrayDescriptor descriptorCharArray = new ArrayDescriptor(
	          "OIM_TYP_CHARARR", conn);
	
	      ARRAY colValArray = new ARRAY(descriptorCharArray, conn, 
	              attrValList.toArray());
	      
	      ArrayDescriptor descriptorCharArrayForColName = new ArrayDescriptor(
	              "OIM_TYP_CHARARR", conn);
	            
	      ARRAY colNameArray = new ARRAY(descriptorCharArrayForColName,
	              conn, attrColNameList.toArray());
	      
	      // User keys go in a numeric collection built straight from the Long array.
	      ArrayDescriptor descriptorNumArray = new ArrayDescriptor(
	          "OIM_TYP_NUMBERARR", conn);
	
	      ARRAY idArray = new ARRAY(descriptorNumArray, conn, idList);
	      
          ARRAY mlsValArray = getMLSLocaleARRAY(conn, localeDataSet);
          
          ArrayDescriptor descriptorForColName = new ArrayDescriptor(
                "OIM_TYP_CHARARR", conn);
          
          ARRAY dbarrayForColName = new ARRAY(descriptorForColName, conn,
                attrColNameList.toArray());
	
	        // The call receives dbarrayForColName for the column names, built from the same name
	        // list as colNameArray.
	        StoredProcedureCall spCall = getBulkUserModifySPCall(userKey,
	              dbarrayForColName, idArray, colValArray, mlsValArray);
	  
	          Session session = Platform.getToplinkSession();
	  
	          // The same single retry on SQL error code 4068 as in create, using a rebuilt call;
	          // other errors propagate to the catch below.
	          try {
	            
              resultOfStoredProc = session.executeSelectingCall(spCall);
	            
	          } catch (DatabaseException e) {
	            
	            if (!(e.getCause() instanceof SQLException))
	              throw e;
	            
	            SQLException ee = (SQLException) e.getCause();
	            
	            if (ee.getErrorCode() != 4068) {
	              
	                throw e; // re-throw the exception
	            }
	            
	            spCall = getBulkUserModifySPCall(userKey, dbarrayForColName,
	                idArray, colValArray, mlsValArray);
	            
	            resultOfStoredProc = session.executeSelectingCall(spCall);
	          }
	          
	      
	    } catch (Exception e) {
	      // Logs with the stack trace and rethrows, so transactional callers reach their rollback
	      // path.
	      Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
	          "modifyProcedureCall", e.getMessage(), e);
	      throw e;
	    } finally {
	      // The connection is returned before the method exits, whether the call succeeded or
	      // threw.
	      try {
	        if (conn1 != null)
	          returnConnection(conn1, true);
	      } catch (Exception e1) {
	      }
	    }
	    return resultOfStoredProc;
	 }
	
	
	/**
	 * Enables one user by delegating to statusChange with isEnable true.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public DataProviderStatusChangeResult enable(String id,
			OperationMode mode, HashMap<String, Object> control) {

		return statusChange(id, mode, true);

	}
	
	/**
	 * Disables one user by delegating to statusChange with isEnable false.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public DataProviderStatusChangeResult disable(String id,
			OperationMode mode, HashMap<String, Object> control) {

		return statusChange(id, mode, false);

     }
	
	/**
	 * Writes the status columns chosen by getStatusChangeAttr for one user through
	 * modifyProcedureCall in a transaction callback. The id is parsed inside the try, so a
	 * non-numeric id rolls back and returns FAILURE with error text IAM-0011011. Return code 0
	 * gives SUCCESS; any other code gives FAILURE without an error text. An empty procedure result
	 * makes the method return null.
	 */
	@SuppressWarnings("unchecked")
    public DataProviderStatusChangeResult statusChange(final String id,
	        final OperationMode mode, final boolean isEnable) {

        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        if (USE_TX) {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        else {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        }
        
        DataProviderStatusChangeResult result  = (DataProviderStatusChangeResult)txManager.execute(
                new OIMTransactionCallback<DataProviderStatusChangeResult>() {
                    public DataProviderStatusChangeResult process(
                            TransactionStatus txStatus) throws Throwable {
                        
                        DataProviderStatusChangeResult result = null;
                        
                        Connection conn1 = null;
                        
                        try {
                            
                            Long idList[] = { Long.parseLong(id) };

                            HashMap<String, Object> attrs = getStatusChangeAttr(isEnable);

                            Vector<DatabaseRecord> resultOfStoredProc =
                                modifyProcedureCall(idList, attrs, null, mode);


                            if (resultOfStoredProc != null) {

                                Long retcode = Long.parseLong(String
                                        .valueOf(resultOfStoredProc.get(0).get(
                                                "p_intReturnCode_out")));

                                String errMsg = String.valueOf(resultOfStoredProc
                                        .get(0).get("p_strErrMessage_out"));

                                if (retcode.longValue() == 0l) {
                                    
                                    result = new DataProviderStatusChangeResult(
                                            DataProviderResult.Status.SUCCESS);

                                }
                                else {
                                    
                                    result = new DataProviderStatusChangeResult(
                                            DataProviderResult.Status.FAILURE);
                                    Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                            "statusChange", errMsg);
                                }



                            }



                        } catch (Exception e) {
                            txStatus.setRollbackOnly();
                            // Exception path: the localized message for IAM-0011011 with the id is
                            // both logged with the stack trace and set as the result's error.
                            result = new DataProviderStatusChangeResult(
                                DataProviderResult.Status.FAILURE);

                            String message = LRB.DEFAULT.getString(
                                    "IAM-0011011", new Object[] { id });

                            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "error", message, e);

                            result.setError(message);

                        } 
                        return result;
                        
                    }
        });
        
        return result;
         
      }

	/**
	 * Deletes one user with a one-element BulkUserDelete call, without a transaction callback.
	 * Return code 0 gives SUCCESS and any other code gives FAILURE; this differs from the bulk
	 * remove, which fails only on negative codes. Any exception, including a non-numeric id or a
	 * null requester key that fails to parse, gives FAILURE and logs IAM-0011006 without setting
	 * an error. An empty procedure result returns null.
	 */
	public DataProviderRemoveResult remove(String id, Date date,
			OperationMode mode, HashMap<String, Object> controls) {
	    
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering(this.getClass().getName(), "remove", new Object[] {
					id, date, mode });
		}

		DataProviderRemoveResult result = null;

		Connection conn1 = null;

		OracleConnection conn = null;

		try {

			// The requester is the id from Utils.getRequesterID when present, otherwise the
			// logged-in user key.
			String userKey = Utils.getRequesterID()==null?getLoggedInUser():
			                    Utils.getRequesterID();

			conn1 = getConnection();

			conn = conn1.unwrap(OracleConnection.class);

			if (conn == null) {
				throw new Exception(
						"Could not get DB connection from repository");
			}

			Long idList[] = { Long.parseLong(id) };
			
	        ArrayDescriptor descriptorNumArray = new ArrayDescriptor(
	            "OIM_TYP_NUMBERARR", conn);

	        ARRAY idArray = new ARRAY(descriptorNumArray, conn, idList);

	        StoredProcedureCall spCall = getBulkUserDeleteSPCall(userKey,
	            idArray);

	        Session session = Platform.getToplinkSession();

	        Vector<DatabaseRecord> resultOfStoredProc = null;

	        // Single retry on SQL error code 4068 with a rebuilt call, as in the other procedure
	        // calls.
	        try {

	          resultOfStoredProc = session.executeSelectingCall(spCall);

	        } catch (DatabaseException e) {

	          if (!(e.getCause() instanceof SQLException))
	            throw e;

	          SQLException ee = (SQLException) e.getCause();

	          if (ee.getErrorCode() != 4068) {

	              throw e; // re-throw the exception
	          }

	          spCall = getBulkUserDeleteSPCall(userKey, idArray);

	          resultOfStoredProc = session.executeSelectingCall(spCall);
	        }

	        if (resultOfStoredProc != null) {

	          Long retcode = Long.parseLong(String.valueOf(resultOfStoredProc
	              .get(0).get("p_intReturnCode_out")));

	          String errMsg = String.valueOf(resultOfStoredProc.get(0).get(
	              "p_strErrMessage_out"));

	          if (retcode.longValue() == 0l) {

	            result = new DataProviderRemoveResult(
	                DataProviderResult.Status.SUCCESS);

	          } else {
	            result = new DataProviderRemoveResult(
	                DataProviderResult.Status.FAILURE);

	            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
	                "remove", errMsg);

	          }

	        }
	       

		} catch (Exception e) {

			result = new DataProviderRemoveResult(
					DataProviderResult.Status.FAILURE);

			String message = LRB.DEFAULT.getString("IAM-0011006",
					new Object[] { id });

			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove", message);

		} finally {

			try {
				if (conn1 != null)
					returnConnection(conn1, true);
			} catch (Exception ex) {

			}
		}

		return result;

	}

	/**
	 * Fetches one user by running the inherited search with an EQUAL criterion on usr_key for the
	 * given attributes. No rows gives FAILURE with an empty attribute map and USER_NOT_FOUND as
	 * the error. Otherwise each row's id is compared with the requested id; the last match is
	 * returned. If no row's id equals the requested string exactly, the method returns null.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public DataProviderLookupResult lookup(String id, Set<String> attrs,
			HashMap<String, Object> controls) {
	    
	    Log.LOGGER.entering(this.getClass().getName(), "lookup", 
	            new Object[] { id, attrs});

		SearchCriteria criteria = new SearchCriteria("usr_key", id, 
											SearchCriteria.Operator.EQUAL);		
	        
		DataProviderSearchResult sr = search(criteria, attrs, 1L, -1L, null, null, null, true);

		DataProviderResult.Status status = sr.getStatus();

		String error = sr.getError();

		List<DataProviderResult> srs = (List<DataProviderResult>) sr.getResultSet();

		DataProviderLookupResult result = null;
		
		if (srs == null || srs.size() == 0) {			
        	
        	result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, 
        												new HashMap<String, Object>(), null);
        	result.setError(USER_NOT_FOUND);

		} else {
		    
		    for (DataProviderResult r : srs) {				
			
		    	DataProviderLookupResult lr = (DataProviderLookupResult)r;
			
		    	if (lr.getId().equals(id)) {
		    		result = lr;
		    	} //endif
		    } //end for
		} //endif

		Log.LOGGER.exiting(this.getClass().getName(), "lookup", result);

		return result;
		
	}



	/**
	 * Returns true only when the user exists, is not in status 'Deleted' and usr_disabled reads
	 * "0". A missing row throws tcUserNotFoundException, which the catch turns into false, as it
	 * does for a non-numeric id, a null status or any query error; so false does not tell a
	 * disabled user from a missing one.
	 */
	public Boolean isEnabled(String id, HashMap<String, Object> controls) {
        tcDataSet moDataSet = new tcDataSet();
        
        try
        {
        // The id is parsed with Long.parseLong before being placed in the SQL text, so only a
        // numeric value reaches the query and anything else throws and returns false.
        String msQuery = "select usr_disabled as usrStatus, usr_rowver as usrRowVer from usr where usr_key = " + Long.parseLong(id)
					+ " and usr_status != 'Deleted'";

		moDataSet.setQuery(getDatabase(), msQuery);
		moDataSet.executeQuery();
		
        if (moDataSet.getRowCount() == 0)
        {
        	 Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate",
        			 "IAM-0011005", id);
            
        	 throw new tcUserNotFoundException(LRB.DEFAULT.getString("IAM-0011005", new Object[] { id }));
        }
        
        
        String status = moDataSet.getString("usrStatus");

        if(status.equals("0"))

          return true;
        
        else
       
          return false;
      }
      catch(Exception e)  {
    	  return false;
      }
		
	}

	/**
	 * Encrypts the candidate password with CryptoUtil, using the same named key and UTF-8, and
	 * compares it with the stored usr_password by plain string equality. A match gives SUCCESS; a
	 * mismatch gives FAILURE and logs IAM-0011018; no row gives FAILURE and logs IAM-0011005. Any
	 * exception, including a null stored password or a non-numeric id, gives FAILURE and logs
	 * IAM-0011019. No error text is set on the result in any case.
	 */
	public DataProviderVerifyPasswordResult verifyPassword(String id,
			String password) {
		DataProviderVerifyPasswordResult result = null;	
		
		String message = null;
	      
		try 
		{
		
		String encryptpassword = CryptoUtil.encrypt(password,
       		 "DBSecretKey", "UTF-8");
		tcDataSet moDataSet = new tcDataSet();
     
        String msQuery = "select usr_password as usrPassword from usr where usr_key = " + Long.parseLong(id);
        moDataSet.setQuery(getDatabase(), msQuery);
        moDataSet.executeQuery();
        
		if (moDataSet.getRowCount() != 0)
		{
			String dbpassword = (String) moDataSet.getString("usrPassword");
			
			if (dbpassword.equals(encryptpassword))
        	{
        			result = new DataProviderVerifyPasswordResult(
        				DataProviderResult.Status.SUCCESS);
        	}
			else
			{
					result = new DataProviderVerifyPasswordResult(
        				DataProviderResult.Status.FAILURE);
        			message = LRB.DEFAULT.getString("IAM-0011018",
        				new Object[] { id });
                
        			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
        				"verifyPassword", message);
        	}
		}
		else
		{
			result = new DataProviderVerifyPasswordResult(
						DataProviderResult.Status.FAILURE);
	        message = LRB.DEFAULT.getString("IAM-0011005",
	        			new Object[] { id });
        			
        			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
        				"verifyPassword", message);
        	
		}			
		}
        catch (Exception e)
        {
        	result = new DataProviderVerifyPasswordResult(
        			DataProviderResult.Status.FAILURE);
        	message = LRB.DEFAULT.getString("IAM-0011019",
        			new Object[] { id });
                
        	Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                	"verifyPassword", message);
        
        }
		
		return result;
      
	 }

	/**
	 * Returns the usr_password column exactly as stored, without decrypting it. A missing user
	 * gives FAILURE and logs IAM-0011005; any exception, such as a non-numeric id, gives FAILURE
	 * and logs IAM-0011020.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DataProviderRetrievePasswordResult retrievePassword(String id) {
		DataProviderRetrievePasswordResult result = null;

		String message = null;

		try {

			tcDataSet moDataSet = new tcDataSet();

			String msQuery = "select usr_password as usrPassword from usr where usr_key = " + Long.parseLong(id);

			moDataSet.setQuery(getDatabase(), msQuery);
			moDataSet.executeQuery();

			if (moDataSet.getRowCount() != 0) {

				String dbpassword = (String) moDataSet.getString("usrPassword");

				result = new DataProviderRetrievePasswordResult(
						DataProviderResult.Status.SUCCESS, dbpassword);

			}

			else {

				message = LRB.DEFAULT
						.getString("IAM-0011005", new Object[] { id });

				Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"retrievePassword", message);

				result = new DataProviderRetrievePasswordResult(
						DataProviderResult.Status.FAILURE);

			}

		} catch (Exception e) {

			message = LRB.DEFAULT
					.getString("IAM-0011020", new Object[] { id });

			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "retrievePassword",
					message);

			result = new DataProviderRetrievePasswordResult(
					DataProviderResult.Status.FAILURE);

		}

		return result;

	}

	/**
	 * Sets a user's password through modifyProcedureCall in a transaction callback. Every control
	 * entry is copied into the attribute map first, so the same call can change other columns.
	 * usr_password is put last and overrides a control entry with that key. The password is sent
	 * as given, with no encryption in this method. Return code 0 gives SUCCESS and other codes
	 * FAILURE; an exception rolls back and logs IAM-0011021; an empty procedure result returns
	 * null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DataProviderResetPasswordResult resetPassword(final String id,
			final String password, final OperationMode mode, final HashMap<String, Object> control)
	{
		
		Log.LOGGER.entering(this.getClass().getName(), "resetPassword", 
	    		new Object[] { id });

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        if (USE_TX) {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        else {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        }
        
        DataProviderResetPasswordResult result  = (DataProviderResetPasswordResult)txManager.execute(
                new OIMTransactionCallback<DataProviderResetPasswordResult>() {
                    public DataProviderResetPasswordResult process(
                            TransactionStatus txStatus) throws Throwable {
                        
                        DataProviderResetPasswordResult result = null;
                        
                        Connection conn1 = null;
                        
                        try
                        {
                            Long idList[] = { Long.parseLong(id) };
                            
                            HashMap<String,Object> attrs = new HashMap<String, Object>(1);
                            
                            // Control entries pass through modifyProcedureCall like any attribute,
                            // so a usr_locked entry there also triggers the usr_locked_on
                            // handling.
                            if(control!=null){
                                for(String frontAttr: control.keySet()){
                                    attrs.put(frontAttr, control.get(frontAttr));
                                }
                            }
                            
                            attrs.put("usr_password", password); 
                            
                            Vector<DatabaseRecord> resultOfStoredProc =
                                modifyProcedureCall(idList, attrs,null, mode);

                            if(resultOfStoredProc!=null){

                                Long retcode = Long.parseLong(String
                                        .valueOf(resultOfStoredProc.get(0).get(
                                                "p_intReturnCode_out")));

                                String errMsg = String.valueOf(resultOfStoredProc
                                        .get(0).get("p_strErrMessage_out"));

                                if (retcode.longValue() == 0l) {

                                    result = new DataProviderResetPasswordResult(
                                            DataProviderResult.Status.SUCCESS);

                                } else {

                                    result = new DataProviderResetPasswordResult(
                                            DataProviderResult.Status.FAILURE);

                                    Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                            "resetPassword", errMsg);
                                }

                            }
                        }catch (Exception e)
                        {
                            txStatus.setRollbackOnly();
                            result = new DataProviderResetPasswordResult(
                                DataProviderResult.Status.FAILURE);

                            String message = LRB.DEFAULT.getString(
                                "IAM-0011021", new Object[] { id });

                            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                "resetPassword", message);
                        }
                        finally
                        {
                            try
                            {
                                if (conn1 != null)
                                    returnConnection(conn1, true);
                            } catch (Exception ex){
                                
                            }

                        }
                        return result;

                    }
                    
       });
       return result;
    }

	/**
	 * Disables many users at once by delegating to bulkStatusChange with isEnable false.
	 */
	@Override
	public DataProviderBulkResult disable(String[] id, OperationMode mode) {
		return bulkStatusChange(id, mode, false);

	}
	 /**
	  * Converts one status-change procedure result into per-id entries. When there is a result,
	  * the overall status is SUCCESS even if the return code is non-zero; the per-id entries carry
	  * the failure. Example: return code -1 for ids ["5","7"] gives a SUCCESS bulk result with two
	  * FAILURE entries, each holding the procedure message. With no result, the result passed in
	  * is returned unchanged.
	  */
	 private DataProviderBulkResult getBulkResult(DataProviderBulkResult result, Vector<DatabaseRecord> resultOfStoredProc,
          String[] id) {
	
	    if (resultOfStoredProc != null) {
	
	      Long retcode = Long.parseLong(String.valueOf(resultOfStoredProc.get(0)
	          .get("p_intReturnCode_out")));
	
	      String errMsg = String.valueOf(resultOfStoredProc.get(0).get(
	          "p_strErrMessage_out"));
	
	
	      result = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
	
	      for (String idi : id) {
	        if (retcode.longValue() == 0l) {
	          DataProviderStatusChangeResult result1 = new DataProviderStatusChangeResult(
	              DataProviderResult.Status.SUCCESS);
	          result1.setId(idi);
	          result.add(result1);
	
	        } else {
	          DataProviderStatusChangeResult result1 = new DataProviderStatusChangeResult(
	              DataProviderResult.Status.FAILURE);
	          result1.setId(idi);
	          result.add(result1);
	
	          result1.setError(errMsg);
	
	          Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "user not exist", errMsg);
	        }
	
	      }
	    }
	    return result;
	 }
	
	/**
	 * Enables many users at once by delegating to bulkStatusChange with isEnable true.
	 */
	@Override
	public DataProviderBulkResult enable(String[] id, OperationMode mode) {
		return bulkStatusChange(id, mode, true);
	}
	
	/**
	 * Applies the enable or disable column set to all ids in one modifyProcedureCall inside a
	 * transaction callback. Without a logged-in requester, more than one id makes
	 * modifyProcedureCall throw. That exception, a non-numeric id or any other error rolls back
	 * and returns FAILURE with error IAM-0011015 and no per-id entries. An empty procedure result
	 * returns the FAILURE result created at the start.
	 */
	private DataProviderBulkResult bulkStatusChange(final String id[], final OperationMode mode,
	        final boolean isEnable) {
	
	    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        if (USE_TX) {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        else {
            txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        }
        
        return (DataProviderBulkResult)txManager.execute(
                new OIMTransactionCallback<DataProviderBulkResult>() {
                    public DataProviderBulkResult process(
                            TransactionStatus txStatus) throws Throwable {
                        DataProviderBulkResult result = new DataProviderBulkResult(
                                DataProviderResult.Status.FAILURE);
                            
                        try {
                            HashMap<String, Object> attrs = getStatusChangeAttr(isEnable);
                            Long idList[] = new Long[id.length];
                            
                            for (int j = 0; j < idList.length; j++) {
                                
                                idList[j] = Long.parseLong(id[j]);
                                
                            }
                            
                            Vector<DatabaseRecord> resultOfStoredProc =
                                modifyProcedureCall(idList, attrs, null, mode);
                    
                            result = getBulkResult(result, resultOfStoredProc, id);
                            
                        } catch (Exception e) {
                            txStatus.setRollbackOnly();
                            result = new DataProviderBulkResult(
                                DataProviderResult.Status.FAILURE);
                         
                            String message = LRB.DEFAULT.getString(
                                    "IAM-0011015");
                        
                        Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                                "bulkStatusChange", message, e);
                        
                        result.setError(message);
                            
                        }
                    
                        return result;
                     
                    }
        });
	
	}
	
	/**
	 * Deletes many users with one BulkUserDelete call and no transaction callback. Each id is
	 * marked FAILURE with the message only when the return code is negative, so codes 0 or 3 both
	 * mark every id SUCCESS while -1 marks every id FAILURE; the overall status stays SUCCESS
	 * either way. An empty procedure result or any exception gives an overall FAILURE with no
	 * per-id entries; the exception path logs IAM-0011017.
	 */
	@Override
	public DataProviderBulkResult remove(String[] id, Date[] timeStamp, OperationMode mode) {

		DataProviderBulkResult result = null;

		Connection conn1 = null;

		OracleConnection conn = null;

		try {
			Long idList[] = new Long[id.length];

			for (int j = 0; j < idList.length; j++) {

				idList[j] = Long.parseLong(id[j]);
			}

			// Requester key: Utils.getRequesterID when set, else the logged-in user key; a null
			// here fails the parse when the call is built and ends in the exception path.
			String userKey = Utils.getRequesterID()==null?getLoggedInUser():
			                    Utils.getRequesterID();
			
			conn1 = getConnection();
			conn = conn1.unwrap(OracleConnection.class);

			if (conn == null) {

				throw new Exception(LRB.DEFAULT.getString(
                            "IAM-0011023"));

			}

			ArrayDescriptor descriptorNumArray = new ArrayDescriptor(
					"OIM_TYP_NUMBERARR", conn);

			ARRAY idArray = new ARRAY(descriptorNumArray, conn, idList);

			StoredProcedureCall spCall = getBulkUserDeleteSPCall(userKey,
					idArray);

			Session session = Platform.getToplinkSession();

			Vector<DatabaseRecord> resultOfStoredProc = null;

			// Single retry on SQL error code 4068 with a rebuilt delete call.
			try {

				resultOfStoredProc = session.executeSelectingCall(spCall);

			} catch (DatabaseException e) {

				if (!(e.getCause() instanceof SQLException))
					throw e;

				SQLException ee = (SQLException) e.getCause();

				if (ee.getErrorCode() != 4068) {

					throw e; // re-throw the exception
				}

				spCall = getBulkUserDeleteSPCall(userKey, idArray);

				resultOfStoredProc = session.executeSelectingCall(spCall);
			}


			result = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

			if (resultOfStoredProc != null) {
				Long retcode = Long.parseLong(String
						.valueOf(resultOfStoredProc.get(0).get(
								"p_intReturnCode_out")));

				String errMsg = String.valueOf(resultOfStoredProc.get(0).get(
						"p_strErrMessage_out"));

				for (String idi : id) {

					if (retcode < 0) {
						DataProviderRemoveResult result1 = new DataProviderRemoveResult(
								DataProviderResult.Status.FAILURE);
						result1.setId(idi);
						result.add(result1);
						result1.setError(errMsg);

						Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove",
								errMsg);
					} else {

						DataProviderRemoveResult result1 = new DataProviderRemoveResult(
								DataProviderResult.Status.SUCCESS);
						result1.setId(idi);
						result.add(result1);
					}
				}
			} else {
				
				result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
			}
		} catch (Exception e) {

			result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);

			String message = LRB.DEFAULT.getString("IAM-0011017");

			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove", message);
			
		} finally {

			try {
				if (conn1 != null)
					returnConnection(conn1, true);
			} catch (Exception ex) {

			}
		}

		return result;

	}
	
	
	//Self functionality methods
	
	@Override
	public boolean isUserManagerOf(String userKey, String managerKey,
			boolean isHierarchyAware) {
		
		// Checks whether managerKey manages userKey, using a connection from the operational data
		// source that is closed in finally. Without hierarchy awareness only the direct manager
		// column is compared. With it, a CONNECT BY walk climbs from the user through successive
		// managers, and the user's own row is excluded. Example: 10 reports to 20, who reports to
		// 30: managerKey 30 gives true and managerKey 10 gives false. Any error, such as a
		// non-numeric key in the direct branch, prints the stack trace and returns false.
		String query = null; 
		
		PreparedStatement pstmt = null;
		
		Connection conn = null;
		
		ResultSet rset = null;
		
		try{
			
			conn = Platform.getOperationalDS().getConnection();
			
			if(!isHierarchyAware){
				query = "SELECT usr_key FROM usr WHERE usr_manager_key = :1 AND usr_key = :2";
				pstmt =  conn.prepareStatement(query);
				pstmt.setObject(1, new Long(managerKey));
				pstmt.setObject(2, new Long(userKey));
			} else {
				query = "SELECT usr_key FROM " +
						"(SELECT  usr_key FROM usr START WITH " +
						"usr_key = :1 " +
						"CONNECT BY usr_key = prior usr_manager_key) WHERE usr_key = :2 AND usr_key != :3";
						
				pstmt =  conn.prepareStatement(query);
				// The hierarchy query binds the keys as strings, while the direct query binds them
				// as Long values.
				pstmt.setObject(1, userKey);
				pstmt.setObject(2, managerKey);
				pstmt.setObject(3, userKey);
			}
			rset = pstmt.executeQuery();
			
			if(rset.next()){
				return true;
			} else{
				return false;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(rset != null)
					rset.close();
			} catch (Exception e) {
				
			}
			try {
				if(pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				
			}
			try {
				if(conn != null)
					conn.close();
			} catch (Exception e) {
				
			}
		}		
		return false;
	}

	/**
	 * Returns the user's manager keys nearest first, found by a CONNECT BY walk up usr_manager_key
	 * ordered by level. The walk yields the user itself first, and it is removed by value.
	 * Example: 10 reports to 20, who reports to 30: rows "10","20","30" become ["20","30"].
	 * Removal only works when userid equals the String.valueOf form of the key, so "010" leaves
	 * "10" in the list. Errors print the stack trace and return an empty list.
	 */
	@Override
	public List<String> getManagementChainForUser(String userid) {
		
		PreparedStatement pstmt = null;
		
		Connection conn = null;
		
		ResultSet rset = null;
		
		try{
		
			conn =Platform.getOperationalDS().getConnection();
			
			pstmt = conn.prepareStatement("SELECT usr_key FROM usr start with usr_key = ? connect by usr_key = prior usr_manager_key order by level");
			
			pstmt.setObject(1, new Long(userid));
			
			rset = pstmt.executeQuery();
			
			List<String> mgrKeys = new ArrayList<String>();
			
			while(rset.next()){
				// startwith starts with the user who comes for selfreq if user has no manager that will be present in 
				// mgr list
				mgrKeys.add(String.valueOf(rset.getLong(1)));
			}
			// remove 1st entry from list to get management chain excluding the user requesting self req
			mgrKeys.remove(userid);
			
			return mgrKeys;
			
		}catch (Exception e){
			
			e.printStackTrace();	
		}finally{
			try {
				if(rset!=null)
					rset.close();
			} catch (Exception e) {
				
			}
			try {
				if(pstmt!=null)
					pstmt.close();
			} catch (Exception e) {
				
			}
			
			try {
				if(conn!=null)
					conn.close();
			} catch (Exception e) {
				
			}

		}
		
		return new ArrayList<String>();
		
	}

	/**
	 * Builds the columns written by status changes. Enable sets usr_status "Active", an empty
	 * usr_automatically_delete_on and usr_disabled "0"; disable sets usr_status "Disabled" and
	 * usr_disabled "1". Both add usr_updateby with the requester key, which can be null when
	 * neither the requester id nor a logged-in user is known.
	 */
	private HashMap<String, Object> getStatusChangeAttr(boolean isEnable) {

		HashMap<String, Object> attrs = null;

		if (isEnable) {
			attrs = new HashMap<String, Object>(3);
			attrs.put("usr_status", "Active");
			attrs.put("usr_automatically_delete_on", "");
			attrs.put("usr_disabled", "0");

		} else {
			attrs = new HashMap<String, Object>(2);
			attrs.put("usr_status", "Disabled");
			attrs.put("usr_disabled", "1");
		}

		String userKey = Utils.getRequesterID()==null?getLoggedInUser():
			                    Utils.getRequesterID();
		
		attrs.put("usr_updateby", userKey);

		return attrs;
	}
	
	/**
	 * Splits each locale-map attribute named in mlsAttrNames into base and per-locale parts. Each
	 * such value must be a Map; a non-map value throws with IAM-0011022. The base entry goes into
	 * the caller's name and value lists, while other locales become {locale, column, value} rows
	 * in the returned set. Finally the attribute is replaced in attrs by its base value, or
	 * removed when the base is blank.
	 */
	@SuppressWarnings("unchecked")
	private HashSet<Object[]> getMLSLocaleDataSet(Set<String> mlsAttrNames,Map<String,Object> attrs,
            List<String> attrColNameList, List<String> attrColValueList, boolean addNull) throws Exception{
	    
        
        HashSet<Object[]> localeDataSet = new HashSet<Object[]>();
        
        
        getLocaleCode(getLocale());
        
        String usr_key = (String)attrs.get("usr_key");
        
        boolean isModify = usr_key!=null;
        
        // Iterates over a copy of the key set because the loop puts into and removes from attrs.
        Set<String> attrNameSet = new HashSet<String>(attrs.keySet());
        
        for(String columnName : attrNameSet){
            
            if(mlsAttrNames.contains(columnName)){
                Object value = attrs.get(columnName);
                
                if(value==null)
                    continue;
                
                HashMap<String, Object> obj = null; 
                
                if(value instanceof Map)
                    obj = (HashMap<String, Object>) value;
                else{
                    throw new Exception(LRB.DEFAULT.getString(
                            "IAM-0011022", new Object[] { columnName }));
                }
                
                Object defaultValue = obj.get("base");
                
                
                // Example with addNull false: column C holding {"base":"A","fr":"B","de":""} adds
                // C and "A" to the lists and one row {"fr","C","B"}, skips "de", and leaves C =
                // "A" in attrs. With addNull true, "de" would also become a row holding "".
                for(String locale : obj.keySet()){
                    Object attrValue = obj.get(locale);
                    
                    if(attrValue!=null && !attrValue.toString().trim().isEmpty()
                            && !locale.equalsIgnoreCase("base")){
                        
                        Object[] mlsColumnVal = 
                            {locale,columnName,attrValue};
                        
                        // The set holds arrays, which compare by identity, so two rows with
                        // identical contents are both kept.
                        localeDataSet.add(mlsColumnVal);
                    }
                    else if(attrValue !=null && !attrValue.toString().trim().isEmpty()
                            && locale.equalsIgnoreCase("base")){
                        
                        attrColNameList.add(columnName.toString());
                        attrColValueList.add(attrValue.toString());
                    }
                    else if(!locale.equalsIgnoreCase("base") && addNull){
                        
                        Object[] mlsColumnVal = 
                            {locale,columnName,attrValue};
                        localeDataSet.add(mlsColumnVal);
                    }
                    else if(locale.equalsIgnoreCase("base") && addNull){
                        attrColNameList.add(columnName.toString());
                        attrColValueList.add((String)attrValue);    
                    }
                }
                
                // Afterwards the caller's keySet removeAll deletes this column from attrs whenever
                // it was added to the name list above.
                if(defaultValue!=null && !defaultValue.toString().trim().isEmpty()){
                    attrs.put(columnName, defaultValue);
                }
                else{
                    attrs.remove(columnName);
                }
                
            }
        }
       
        return localeDataSet;   
	    
	}
	
	/**
	 * Returns true when every value in the map is null, including when the map is empty; one
	 * non-null value makes it false.
	 */
	private boolean isDeleteMap(HashMap<String, Object> mlsMap){
	    
	    for(String locale : mlsMap.keySet()){
            Object attrValue = mlsMap.get(locale);
            
            if(attrValue!=null)
                return false;
	    }
	    
	    return true;
	}
	
    /**
     * Doubles each single quote for use inside SQL string literals, so "it's" becomes "it''s"; a
     * null value throws NullPointerException.
     */
    private String doEscapeSpecialCharacters(String value) {
      
        return value.replaceAll("'", "''");
    }
    
	/**
	 * Escapes single quotes in place through entry.setValue on string values and on string values
	 * one level down inside nested maps, leaving the password attribute untouched; deeper nesting
	 * and non-string values are left as they are.
	 */
	@SuppressWarnings("unchecked")
    private void doEscapeSpecialCharacters(Map<String,Object> attrs){
        for(Map.Entry<String, Object> entry : attrs.entrySet()){
            
            if(UserManagerConstants.AttributeName.PASSWORD.getId().equals(entry.getKey())) {
                
                continue;
                
            }
            
            Object val = entry.getValue();
            if(val instanceof String){
                String valStr = (String)entry.getValue();
                entry.setValue(doEscapeSpecialCharacters(valStr));
            }
            else if(val instanceof Map){
                Map<String,Object> localeValMap = (Map<String,Object>)val;
                
                for(Map.Entry<String, Object> localeValEntry : localeValMap.entrySet()){
                    Object localeVal = localeValEntry.getValue();
                    
                    if(localeVal instanceof String){
                        String localeValStr = (String)localeValEntry.getValue();
                        localeValEntry.setValue(doEscapeSpecialCharacters(localeValStr));
                    }
                }
            }
        }
	}
	
	/**
	 * Reads every stored challenge question and answer for the user, decrypts both with CryptoUtil
	 * using the same named key as verifyPassword, and returns them as a question-to-answer map. A
	 * user with no rows gets SUCCESS with an empty map; if two questions decrypt to the same text,
	 * the later answer wins. Any error, such as a non-numeric id or a decryption failure, logs
	 * IAM-0011025 and returns FAILURE carrying the exception.
	 */
	@Override
	public DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id) {
		
		DataProviderRetrieveChallengeResponseResult result = null;
		
		PreparedStatement pstmt = null;
		
		Connection conn = null;
		
		ResultSet rset = null;
		
		try{
			
			conn = getConnection();
			
			pstmt = conn.prepareStatement("select pcq_question, pcq_answer from pcq where usr_key = ?");
			
			pstmt.setObject(1, new Long(id));
					
			rset = pstmt.executeQuery();
			
			Map<String, Object> challengeValues = new HashMap<String, Object>();
			
			while(rset.next()){
				
				String msQuestion =  CryptoUtil.decrypt(rset.getString("pcq_question"),"DBSecretKey","UTF-8");
					
				String msAnswer =  CryptoUtil.decrypt(rset.getString("pcq_answer"),"DBSecretKey","UTF-8");
				
				challengeValues.put(msQuestion, msAnswer);
	       
			}
			
			result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.SUCCESS,challengeValues);
			
		}catch (Exception e) {
			
			String message = LRB.DEFAULT.getString(
                            "IAM-0011025", new Object[] { id });

			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"getChallengeValuesForUser", message);
			
			result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.FAILURE,e);
			
		}finally{
			
			try {
				if(rset != null)
					rset.close();
			} catch (Exception e) {
				
			}
			try {
				if(pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				
			}
			try {
				// The connection from getConnection is closed directly here, while the other
				// methods hand theirs back through returnConnection.
				if(conn != null)
					conn.close();
			} catch (Exception e) {
				
			}
			
			
		}
		
		return result;
		
	}
	
}
