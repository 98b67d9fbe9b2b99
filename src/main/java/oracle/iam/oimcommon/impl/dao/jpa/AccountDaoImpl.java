/*
 * Reads account rows (OIU joined with process instance, status, application instance, catalog
 * entry and IT resource type) for certification, filtered by users, application instances or
 * entitlements, and writes risk values back to OIU. Each read builds SQL from a shared base
 * SELECT, adds its own AND conditions, runs most id lists in chunks through ListBatcher, and then
 * passes the rows to setAccountNamesAndProvMechJDBC. That helper turns the provisioning-method
 * string into an integer and reads each account's name and request key from the UD table of its
 * SDK. It returns only the accounts that received a name. Missing-name messages go to the logger
 * and, when a CertificationCreationContext is given, to that context as well.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.impl.dao.AccountDao;
import oracle.iam.oimcommon.impl.dao.jpa.vo.JpaAttribute;
import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.SdkTableColumn;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class AccountDaoImpl extends BaseDaoImpl implements AccountDao {

    /**
     * Used for FINE traces of batch progress and for SEVERE IAM-8020026 entries written through
     * logp.
     */
    private Logger logger = SuperLogger.getLogger();

	/**
	 * Passed to logp as the source class, together with the method name, when a missing account
	 * name is logged.
	 */
	private static final String CLASSNAME = AccountDaoImpl.class.getName();

    /**
     * Base SELECT shared by most reads; it ends in "WHERE 1=1 " so every appended condition can
     * start with AND without checking whether it is the first. Because CATALOG (type
     * 'ApplicationInstance'), SVR and SVD are inner joins, an OIU row lacking any of them is not
     * returned.
     */
    private String selectAccountsQuery = "SELECT OIU.OIU_KEY, \n" +
            "  OIU.ORC_KEY, \n" +
            "  OIU.APP_INSTANCE_KEY APP_INSTANCE_KEY,\n" +
            "  CATALOG.ENTITY_NAME APP_INSTANCE_NAME, \n" +
            "  CATALOG.ENTITY_DISPLAY_NAME APP_INSTANCE_DISPLAY_NAME,\n" +
            "  OIU.ACCOUNT_TYPE, \n" +
            "  OIU.REQUEST_KEY, \n" +
            "  OIU.USR_KEY, \n" +
            "  ORC.ORC_CREATE, \n" +
            "  ORC.ORC_UPDATE, \n" +
            "  OST_STATUS, \n" +
            "  TOS.SDK_KEY, \n" +
            "  OIU.OIU_ITEM_RISK, \n" +
            "  OIU.OIU_OPEN_SOD_VIOLATION, \n" +
            "  OIU.OIU_LAST_CERT_DECISION, \n" +
            "  OIU.OIU_LAST_CERT_RISK, \n" +
            "  OIU.OIU_SUMMARY_RISK, \n" +
            "  OIU.OIU_RISK_UPDATE_DATE, \n" +
            "  OIU.OIU_PROV_MECHANISM, \n" +
            "  OIU.OIU_PROV_MECH_RISK, \n" +
            "  OIU.OIU_PROV_BY, \n" +
            "  SVD.SVD_KEY IT_RESOURCE_TYPE_ID, \n" +
            "  SVD.SVD_SVR_TYPE IT_RESOURCE_TYPE_NAME \n" +
            "FROM OIU \n" +
            "  JOIN ORC ON OIU.orc_key=ORC.orc_key \n" +
            "  JOIN TOS ON ORC.TOS_KEY=TOS.TOS_KEY \n" +
            "  JOIN OST ON OIU.OST_KEY=OST.OST_KEY \n" +
            "  JOIN APP_INSTANCE APP ON OIU.APP_INSTANCE_KEY=APP.APP_INSTANCE_KEY \n" +
            "  JOIN CATALOG ON OIU.APP_INSTANCE_KEY = CATALOG.ENTITY_KEY AND CATALOG.ENTITY_TYPE='ApplicationInstance'\n" +
            "  JOIN SVR ON APP.ITRESOURCE_KEY = SVR.SVR_KEY \n" +
            "  JOIN SVD ON SVD.SVD_KEY = SVR.SVD_KEY \n" +
            "WHERE 1=1 ";

	/**
	 * Always passes 2 as the status, so only accounts in Provisioned or Enabled state come back.
	 */
	@Override
	public List<Account> getAccountsByUserIds(List<Long> userIds, CertificationCreationContext context) {
        return getAccountsByUserIdsJDBC(userIds, 2, context);
	}

	/**
	 * With accountStatus 2 only Provisioned or Enabled accounts are read; any other value adds no
	 * status condition at all.
	 */
	@Override
	public List<Account> getAccountsByUserIdsJDBC(List<Long> userIds,
												  int accountStatus,
			                                      CertificationCreationContext context) {
		List<Account> accounts = new ArrayList<Account>();

        // no need to go further if we don't have mandatory info
        if (userIds == null || userIds.isEmpty()) {
            // A new empty list, not null, comes back when there are no users, so the helper and
            // its query are not run.
            return accounts;
        }

        // get template
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();

        // simple query - process one batch (1000) at a time
        ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);

        // loop until all batches are processed
        while (batcher.hasValues()) {
            // The whole chunk is bound as one list to :userIds, which NamedParameterJdbcTemplate
            // expands into one placeholder per element; the chunk size of 1000 given to
            // ListBatcher bounds each IN list.
            List<Long> userIdsBatch = batcher.getValues();
            Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
            paramMap.put("userIds", userIdsBatch);

            // build query
            StringBuilder sql = new StringBuilder();
			// The SQL text is rebuilt for every chunk even though only the bound list changes
			// between chunks.
			sql.append(selectAccountsQuery);
            if (accountStatus == 2) {
                sql.append("AND OST.OST_STATUS IN ('Provisioned', 'Enabled') ");
            }
            sql.append("AND OIU.USR_KEY IN ( :userIds )");

            // get accounts
            List<Account> accountsBatch = jTemplate.query(sql.toString(), paramMap, new AccountRowMapper());
            // Results of all chunks are concatenated; an id repeated across chunks in userIds is
            // not removed, so that user's accounts would be added once per chunk that holds it.
            accounts.addAll(accountsBatch);

            // move onto next batch
            batcher.next();
        }

        // get account name and provision mechanism fields from accounts
        accounts = setAccountNamesAndProvMechJDBC(accounts, context);

		// This is the helper's filtered list, so accounts whose name could not be read are absent.
		return accounts;
	}

	/**
	 * Same result as the JDBC variant but through a JPA native query with hand-numbered
	 * placeholders; for each chunk of user ids it runs one query per chunk of instance ids, so
	 * 2500 users and 1500 instances give 3 × 2 = 6 queries.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Account> getAccountsByUserIdsAndAppInstanceIds(List<Long> userIds, 
			                                                   List<Long> appInstanceIds, 
			                                                   CertificationCreationContext context,
			                                                   int accountStatus) {
		List<Account> accounts = new ArrayList<Account>();
		// Opening of the instance IN list; the inner loop appends the numbered placeholders and
		// the closing parenthesis.
		String appInstanceCondition = " AND APP.APP_INSTANCE_KEY IN ( ";

		// simple query - process one batch (1000) at a time
        ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);

        // loop until all batches are processed
        while (batcher.hasValues()) {
        	logger.log(Level.FINE, "fetching accounts for batch# :" + batcher.getCurrentBatchNumber());
        	StringBuilder sb = new StringBuilder();
        	List<Long> params = new ArrayList<Long>();

			sb.append(selectAccountsQuery);
            if (accountStatus == 2) {
                sb.append("AND OST.OST_STATUS IN ('Provisioned', 'Enabled')\n");
            }

			sb.append("AND OIU.USR_KEY IN ( ");

			// Each user id gets a placeholder numbered by its index in params, so three ids
			// produce "?0,?1,?2," with params holding the same three values in order.
			for (int i = 0; i < batcher.getValues().size(); i++) {
				sb.append("?").append(i).append(",");
				params.add(batcher.getValues().get(i));
			}
			// Cuts the trailing comma, turning "?0,?1,?2," into "?0,?1,?2" before the parenthesis
			// closes the list.
			sb.setLength(sb.length() - 1);
			sb.append(")");
			
			// simple query - process one batch (1000) at a time
	        ListBatcher<Long> appBatch = new ListBatcher<Long>(appInstanceIds, 1000);
	        // sql starts each pass from a copy of the user part, so every instance chunk is joined
	        // to the same user chunk.
	        while (appBatch.hasValues()) {
				List<Long> appParams = new ArrayList<Long>();
				
		        StringBuilder sql = new StringBuilder();
				sql.append(sb);
				sql.append(appInstanceCondition);
				
				logger.log(Level.FINE, "app instance ids=" + appBatch.getValues());
				
				// Instance placeholders continue after the user ones so no number repeats: with 3
				// user ids start is 3, two instances get ?3,?4, and appParams is read from index
				// zero through i - start.
				int start = params.size();
				int end = 0;
				for (int i = start; i < start + appBatch.getValues().size(); i++) {
					sql.append("?").append(i).append(",");
					appParams.add(appBatch.getValues().get(i - start));
				}
				sql.setLength(sql.length() - 1);
				sql.append(")");

				// Rows are turned into Account objects through the "accountMap" result-set
				// mapping.
				Query query = getEntityManager().createNativeQuery(sql.toString(), "accountMap");
				// Parameter names are the decimal index strings matching the placeholder numbers;
				// users are bound first, then instances over start to end - 1, where end equals
				// start plus the instance count.
				for (int i = 0; i < params.size(); i++) {
					query.setParameter(Integer.toString(i), params.get(i));
				}	
				end = params.size() + appParams.size();
				for (int i = start; i < end; i++) {
					query.setParameter(Integer.toString(i), appParams.get(i - start));
				}	
				DaoUtils.setQueryHints(query);
				// The raw list from getResultList is taken as Account rows, which the method-level
				// unchecked suppression covers.
				List<Account> acc = query.getResultList();
				accounts.addAll(acc);
				
				appBatch.next();
	        }
	        
	        // move onto next batch
	        batcher.next();
        }
        
        // get account name and provision mechanism fields from accounts
        accounts = setAccountNamesAndProvMechJDBC(accounts, context);
		
		return accounts;
	}
	
	/**
	 * Same nested loops as the JPA variant, but whole chunks are bound to :userIds and
	 * :appInstanceIds through NamedParameterJdbcTemplate and rows are built by AccountRowMapper.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Account> getAccountsByUserIdsAndAppInstanceIdsJDBC(List<Long> userIds, 
			                                                   List<Long> appInstanceIds, 
			                                                   CertificationCreationContext context,
			                                                   int accountStatus) {
		List<Account> accounts = new ArrayList<Account>();
		String appInstanceCondition = " AND APP.APP_INSTANCE_KEY IN ( :appInstanceIds ) ";

		// simple query - process one batch (1000) at a time
        ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);

        // loop until all batches are processed
        while (batcher.hasValues()) {
        	logger.log(Level.FINE, "fetching accounts for batch# :" + batcher.getCurrentBatchNumber());
        	StringBuilder sb = new StringBuilder();
        	List<Long> params = new ArrayList<Long>();

			sb.append(selectAccountsQuery);
            if (accountStatus == 2) {
                sb.append("AND OST.OST_STATUS IN ('Provisioned', 'Enabled')\n");
            }

			// The user part is built once per user chunk; the inner loop appends the instance
			// condition to a fresh copy each time.
			sb.append("AND OIU.USR_KEY IN ( :userIds )");
			
			// simple query - process one batch (1000) at a time
	        ListBatcher<Long> appBatch = new ListBatcher<Long>(appInstanceIds, 1000);
	        while (appBatch.hasValues()) {
		        StringBuilder sql = new StringBuilder();
				sql.append(sb);
				sql.append(appInstanceCondition);
				
				logger.log(Level.FINE, "app instance ids=" + appBatch.getValues());
				
				// A new map per query binds the current chunk of both batchers, so the same user
				// chunk is bound again for every instance chunk.
				Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
				paramMap.put("userIds", batcher.getValues());
				paramMap.put("appInstanceIds", appBatch.getValues());

	            // get accounts
	            List<Account> accts = getNamedParameterJDBCTemplate().query(sql.toString(), paramMap, new AccountRowMapper());
				accounts.addAll(accts);
				
				appBatch.next();
	        }
	        
	        // move onto next batch
	        batcher.next();
        }
        
        // get account name and provision mechanism fields from accounts
        accounts = setAccountNamesAndProvMechJDBC(accounts, context);
		
		return accounts;
	}

	/**
	 * Returns accounts of one application instance (endPointId) that hold the entitlement whose
	 * catalog key is attributeValueId; no status condition is added and nothing is chunked since
	 * each id is single.
	 */
	@Override
	public List<Account> getAccountsByAttributeValue(Long attributeValueId,
			                                         Long endPointId, 
			                                         CertificationCreationContext context) {
        StringBuilder sb = new StringBuilder();
		sb.append(selectAccountsQuery);
        sb.append("AND OIU.APP_INSTANCE_KEY = ? \n");
        sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\n" +
                "FROM ENT_LIST EL \n" +
                "    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n" +
                "    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n" +
                "WHERE CATALOG.ENTITY_KEY=? )");
		Query query = getEntityManager().createNativeQuery(sb.toString(), "accountMap");
        // Values are bound by the names "1" and "2" in the order the ? markers appear: endPointId
        // to APP_INSTANCE_KEY, attributeValueId to the subquery's CATALOG.ENTITY_KEY.
        query.setParameter("1", endPointId);
        query.setParameter("2", attributeValueId);
		DaoUtils.setQueryHints(query);
		List<Account> acc = query.getResultList();

		List<Account> accounts = new ArrayList<Account>();
		accounts.addAll(acc);
		
		// get account name and provision mechanism fields from accounts
        accounts = setAccountNamesAndProvMechJDBC(accounts, context);		
		
		return accounts;
	}

    /**
     * Updates each Account in place (provisioning method, name, request key) and returns a new
     * list with only the accounts that got a non-null name. Accounts are left out when their SDK
     * has no ACCOUNTNAME column, their ORC key has no row in the UD table, or the name there is
     * NULL.
     */
    private List<Account> setAccountNamesAndProvMechJDBC(List<Account> accounts, CertificationCreationContext context) {
        final String METHODNAME="setAccountNamesAndProvMechJDBC";
        // do for all accounts regardless of how they are called
        for (Account acct : accounts) {
            // if we have it then set provision mechanism to int value
            Integer provMechAsInt = RiskUtils.provMethToInteger(acct.getProvisioningMethodString());
            // Runs for every input account, including those that are later left out of the
            // returned list.
            acct.setProvisioningMethod(provMechAsInt);
        }


        // create readable map for sdk table info
        Map<Long, SdkTableColumn> sdkMap = new HashMap<Long, SdkTableColumn>();

        // build the sql to get the account name column name of all SDK UD tables
        String findAccountNameColumnNamesForUDTablesQuery =
                "SELECT\n" +
                "              SDK.SDK_KEY,\n" +
                "              SDK.SDK_NAME,\n" +
                "              UPPER(SDP.SDP_PROPERTY_NAME) AS PROPERTY_NAME,\n" +
                "              SDC_NAME AS COLUMN_NAME\n" +
                "          FROM SDK\n" +
                "              JOIN SDC ON SDK.SDK_KEY=SDC.SDK_KEY AND SDK.SDK_ACTIVE_VERSION=SDC.SDC_VERSION \n" +
                "              JOIN SDP ON SDC.SDC_KEY=SDP.SDC_KEY\n" +
                "          WHERE UPPER(SDP.SDP_PROPERTY_NAME) IN ('ACCOUNTNAME')";

        // get the SdkTableColumns using the query
        List<SdkTableColumn> sdks = getJdbcTemplate().query(findAccountNameColumnNamesForUDTablesQuery, new SDKRowMapper());
        // The query picks, per SDK, the column of its active version whose property name is
        // ACCOUNTNAME in any letter case; if an SDK yields several rows, the later one replaces
        // the earlier in sdkMap.
        for (SdkTableColumn sdk : sdks)
        {
            sdkMap.put(sdk.getId(), sdk);
        }

        // create map with sdk id to accounts list
        Map<Long, List<Account>> sdkIdAccountMap = new HashMap<Long, List<Account>>();
        // Groups accounts by SDK key so each UD table is queried only for its own accounts, e.g. 5
        // accounts on SDK 10 and 2 on SDK 11 form two groups and at least two queries.
        for (Account account : accounts) {
            List<Account> accs = sdkIdAccountMap.get(account.getSdkId());
            if (accs == null) {
                accs = new ArrayList<Account>();
                sdkIdAccountMap.put(account.getSdkId(), accs);
            }
            accs.add(account);
        }

        // go through map using key to get the account name from the account name column name (if one exists for that sdk id)
        // also get the request key
        List<Account> accountsWithName = new ArrayList<Account>();
        for (Map.Entry<Long, List<Account>> entry2 : sdkIdAccountMap.entrySet()) {

            SdkTableColumn sdk = sdkMap.get(entry2.getKey());
            // An SDK without an account-name column is logged with its key and its whole group is
            // skipped, so none of those accounts reach the result.
            if (sdk == null || (sdk != null && sdk.getColumnName() == null)) {
                String[] logArgs = {entry2.getKey().toString()};
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020026", logArgs);
                continue;
            }

            // simple query
            ListBatcher<Account> batcher = new ListBatcher<Account>(entry2.getValue(), 1000);

            // loop until all batches are processed
            while (batcher.hasValues()) {
                // Column and table names come from the SDK metadata rows and are concatenated into
                // the SQL because JDBC cannot bind identifiers; only the ORC keys are bound,
                // through :param.
                StringBuilder sb = new StringBuilder();
                // select orc key, account name and request key for all accounts
                sb.append("SELECT ORC_KEY, ").append(sdk.getColumnName()).append(", REQUEST_KEY");
                // from UD table
                sb.append(" FROM ").append(sdk.getName());
                // where ORC key is in the batch's ORC key list
                sb.append(" WHERE ORC_KEY IN ( :param )");

                List<Long> parameters = new ArrayList<Long>();

                for (int i = 0; i < batcher.getValues().size(); i++) {
                    parameters.add(((Account) batcher.getValues().get(i)).getOrcId());
                }
                Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
                paramMap.put("param", parameters);

                List<Map<String, Object>> resultList =
                        getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new RowMapper() {
                            @Override
                            public Object mapRow(ResultSet rs, int i) throws SQLException {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("ORC_KEY", rs.getLong("ORC_KEY"));
                                // Column 2 is the account-name column of the select list, read by
                                // position because its name differs per UD table.
                                map.put("accountName", rs.getString(2));
                                // getLong yields 0 for a NULL REQUEST_KEY, so wasNull is checked and
                                // an account without a request keeps its request key.
                                long requestKey = rs.getLong("REQUEST_KEY");
                                map.put("REQUEST_KEY", rs.wasNull() ? null : requestKey);
                                return map;
                            }
                        });

                // create a map to make the account names the request details are associated to readable
                Map<Long, Account> idAccountMap = new HashMap<Long, Account>();
                // Maps ORC key to Account for this chunk only; lookups use the Long boxed from
                // ORC_KEY in the row map.
                for (Account account : batcher.getValues()) {
                    idAccountMap.put(account.getOrcId(), account);
                }

                // this is the result list only includes keys that already exist in the account id map
                // which means we have to use the id from the returned map to update the account from the id map
                for (Map<String, Object> map : resultList) {
                    // A row whose ORC key is not in this chunk's map is ignored.
                    Account acc = idAccountMap.get(map.get("ORC_KEY"));
                    if (acc != null) {
                        // only add account names from user defined tables if we got one
                        if (map.get("accountName") != null) {
                            acc.setName((String) map.get("accountName"));
                            accountsWithName.add(acc);
                        } else {
                            String[] logArgs = {sdk.getName()};
                            // The context may be null; then the missing name is only written to
                            // the log.
                            if (context != null) {
                            	context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8020026", logArgs));
                            }
                            logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020026", logArgs);
                        }

                        // The request key is applied whether or not a name was found, so accounts
                        // left out of the result still get it.
                        if (map.get("REQUEST_KEY") != null) {
                            acc.setRequestKey((Long) map.get("REQUEST_KEY"));
                        }
                    }
                }

                // move onto next batch
                batcher.next();
            }
        }

		// Accounts from skipped SDK groups and those without a name do not appear here.
		return accountsWithName;
	}

    /**
     * Writes the item, summary, last-certification, provisioning-method risks and the update date
     * to OIU, one JDBC batch per 100 accounts; null or empty input returns without touching the
     * database.
     */
    @Override
	public void updateAccountsRiskAttributes(List<Account> accounts) {
		
		// nothing to update?
		if (accounts == null || accounts.isEmpty()) {
			return;
		}
		
		// update sql
		final String qStr = "UPDATE OIU SET OIU_ITEM_RISK = ?,      " +
		                    "OIU_SUMMARY_RISK = ?,      " +
							"OIU_LAST_CERT_DECISION = ?,      " +
							"OIU_LAST_CERT_RISK = ?,      " +
							"OIU_PROV_MECH_RISK = ?,      " +
							"OIU_RISK_UPDATE_DATE = ?  " +
							"WHERE OIU_KEY = ?";
		
		// get template
		JdbcTemplate jTemplate = getJdbcTemplate();
		
        // simple query - process one batch (100) at a time
        ListBatcher<Account> batcher = new ListBatcher<Account>(accounts, 100);

        // loop until all batches are processed
        while (batcher.hasValues()) {
        	// Final so the anonymous setter can read it; each batchUpdate call covers exactly this
        	// chunk.
        	final List<Account> accountBatch = batcher.getValues();

        	// batch update
            jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
				// Called for i from 0 to getBatchSize() - 1, binding values in SET order with
				// OIU_KEY last at index 7; setObject with Types.NUMERIC lets a null risk value be
				// written as SQL NULL.
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					Account account = accountBatch.get(i);
					ps.setObject(1, account.getItemRisk(), Types.NUMERIC);
					ps.setObject(2, account.getSummaryRisk(), Types.NUMERIC);
					ps.setObject(3, account.getLastCertificationDecision(), Types.NUMERIC);
					ps.setObject(4, account.getLastCertificationRisk(), Types.NUMERIC);
					ps.setObject(5, account.getProvisioningMethodRisk(), Types.NUMERIC);
					ps.setTimestamp(6, getSQLTimestamp(account.getRiskUpdateDate()));
					ps.setObject(7, account.getId(), Types.NUMERIC);
				}

				@Override
				public int getBatchSize() {
					// Tells the template how many statements this batch holds, and so how many
					// times setValues runs.
					return accountBatch.size();
				}
            });

            // move onto next batch
            batcher.next();
        }
	}

	@Override
	public Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds,
			                                         Long appInstanceId, int accountStatus,
			                                         CertificationCreationContext context) {
        // Passes null for the user set, so no user condition is added.
        return getAccountsMap(entitlementIds, appInstanceId, accountStatus, null, context);
	}

	/**
	 * Returns accounts grouped under keys "entitlementKey@appInstanceId". For each chunk of
	 * entitlement ids it first loads matching accounts (once per chunk of setOfUserIds when users
	 * are given) and then reads entitlement assignments to place those accounts under their keys.
	 */
	@Override
	public Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds,
                                                     Long appInstanceId, int accountStatus,
                                                     Set<Long> setOfUserIds,
                                                     CertificationCreationContext context) {
		
		Map<String, List<Account>> accounts = new HashMap<String, List<Account>>();

		// select all accounts that have assigned to them the passed in entitlement ids
		// simple query
		String selectAccountsQuery = "SELECT OIU.OIU_KEY, \n" +
				"  OIU.ORC_KEY, \n" +
                "  OIU.APP_INSTANCE_KEY APP_INSTANCE_KEY,\n" +
                "  CATALOG.ENTITY_NAME APP_INSTANCE_NAME, \n" +
                "  CATALOG.ENTITY_DISPLAY_NAME APP_INSTANCE_DISPLAY_NAME,\n" +
				"  OIU.ACCOUNT_TYPE, \n" +
				"  OIU.REQUEST_KEY, \n" +
				"  OIU.USR_KEY, \n" +
				"  ORC.ORC_CREATE, \n" +
				"  ORC.ORC_UPDATE, \n" +
				"  OST_STATUS, \n" +
				"  TOS.SDK_KEY, \n" +
				"  OIU.OIU_ITEM_RISK, \n" +
				"  OIU.OIU_OPEN_SOD_VIOLATION, \n" +
				"  OIU.OIU_LAST_CERT_DECISION, \n" +
				"  OIU.OIU_LAST_CERT_RISK, \n" +
				"  OIU.OIU_SUMMARY_RISK, \n" +
				"  OIU.OIU_RISK_UPDATE_DATE, \n" +
				"  OIU.OIU_PROV_MECHANISM, \n" +
				"  OIU.OIU_PROV_MECH_RISK, \n" +
				"  OIU.OIU_PROV_BY, \n" +
				"  SVD.SVD_KEY IT_RESOURCE_TYPE_ID, \n" +
				"  SVD.SVD_SVR_TYPE IT_RESOURCE_TYPE_NAME \n" +
				"FROM OIU \n" +
				"  JOIN ORC ON OIU.orc_key=ORC.orc_key \n" +
				"  JOIN TOS ON ORC.TOS_KEY=TOS.TOS_KEY \n" +
				"  JOIN OST ON OIU.OST_KEY=OST.OST_KEY \n" +
                "  JOIN APP_INSTANCE APP ON OIU.APP_INSTANCE_KEY=APP.APP_INSTANCE_KEY \n" +
                "  JOIN CATALOG ON OIU.APP_INSTANCE_KEY = CATALOG.ENTITY_KEY AND CATALOG.ENTITY_TYPE='ApplicationInstance'\n" +
                "  JOIN SVR ON APP.ITRESOURCE_KEY = SVR.SVR_KEY \n" +
                "  JOIN SVD ON SVD.SVD_KEY = SVR.SVD_KEY \n" +
				"WHERE 1=1 ";
		StringBuilder sb = new StringBuilder();
		sb.append(selectAccountsQuery);
		if (accountStatus == 2) {
		    sb.append("AND OST.OST_STATUS IN ('Provisioned', 'Enabled')\n");
		}

	    sb.append("AND OIU.APP_INSTANCE_KEY = :appInstanceId \n");
	    // The subquery is left open after "in ("; each chunk closes it by appending :entIds and
	    // two parentheses.
	    sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\n" +
                "FROM ENT_LIST EL \n" +
                "    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n" +
                "    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n" +
                "WHERE CATALOG.ENTITY_KEY in (");

		List<Account> accountList = new ArrayList<Account>();
		// Keeps every account loaded so far, across entitlement chunks, by OIU key, so assignment
		// rows can find their account.
		Map<Long, Account> accountIdToAccountMap = new HashMap<Long, Account>();
		// simple query - process one batch (1000) at a time
        ListBatcher<Long> batcher = new ListBatcher<Long>(entitlementIds, 1000);

        while (batcher.hasValues()) {
        	// " :entIds  ) ) " closes first the IN list and then the subquery's parenthesis.
        	String query = sb.toString() + " :entIds " + " ) ) ";
        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("entIds", batcher.getValues());
        	params.put("appInstanceId", appInstanceId);

            // if we have specific users that need to be checked for we add
            // the bind parameter
            if (setOfUserIds != null && setOfUserIds.size() > 0) {
                // Appended to the per-chunk string, so the user condition is added once per
                // entitlement chunk.
                query += " AND OIU.USR_KEY IN ( :userIds )";

                // simple query - process one batch (1000) at a time
                ListBatcher<Long> userIdBatcher = new ListBatcher<Long>(setOfUserIds, 1000);
                // Each user chunk re-binds :userIds in the same params map and is queried against
                // the whole entitlement chunk.
                while (userIdBatcher.hasValues()) {
                    List<Long> userIds = userIdBatcher.getValues();
                    params.put("userIds", userIds);
                    // get accounts
                    List<Account> batch = getNamedParameterJDBCTemplate().query(query, params, new AccountRowMapper());
                    if (batch != null && !batch.isEmpty()) {
                        for (Account a : batch) {
                            accountList.add(a);
                            accountIdToAccountMap.put(a.getId(), a);
                        }
                    }

                    userIdBatcher.next();
                }
            } else {
                // get accounts
                List<Account> batch = getNamedParameterJDBCTemplate().query(query, params, new AccountRowMapper());
                if (batch != null && !batch.isEmpty()) {
                    for (Account a : batch) {
                        accountList.add(a);
                        accountIdToAccountMap.put(a.getId(), a);
                    }
                }
            }

        	// Reuses params; this query filters by entitlement and instance only, not by status or
        	// user, so it can return assignments whose accounts were never loaded.
        	query = " SELECT EL.ENT_LIST_KEY, EA.OIU_KEY, OIU.APP_INSTANCE_KEY \n" +
                    "FROM ENT_LIST EL \n" +
                    "    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n" +
                    " JOIN OIU ON OIU.OIU_KEY = EA.OIU_KEY " +
                    "    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n" +
                    "WHERE CATALOG.ENTITY_KEY in ( :entIds ) " +
                    " AND OIU.APP_INSTANCE_KEY = :appInstanceId ";

        	List<JpaAttribute> values = getNamedParameterJDBCTemplate().query(query, params, new AttributeValueMapper());
        	
        	if (values != null && !values.isEmpty()) {
        		for (JpaAttribute v : values) {
        			// For example entitlement 7 on instance 42 gives the key "7@42"; a key gets a
        			// list as soon as an assignment row exists, so it may map to an empty list.
        			String key = v.getEntitlementDefinitionId() + "@" + v.getApplicationInstanceId();
        			List<Account> accs = accounts.get(key);
        			if (accs == null) {
        				accs = new ArrayList<Account>();
        				accounts.put(key, accs);
        			}
        			// getAttributeId holds the OIU_KEY read by AttributeValueMapper; the null
        			// check covers accounts excluded by the status or user conditions.
        			Account a = accountIdToAccountMap.get(v.getAttributeId());
        			if (a != null) {
        				accs.add(a);
        			}
        		}
        	}
        	
        	// move onto next batch
	        batcher.next();
        }
        // get account name and provision mechanism fields from accounts
        accountList = setAccountNamesAndProvMechJDBC(accountList, context);
		
		// The map holds the same Account instances the helper updates in place, so their names and
		// request keys show here; accounts without a name are not removed from the map.
		return accounts;
	}

	/**
	 * Maps each assignment row by position: ENT_LIST_KEY to entitlementDefinitionId, OIU_KEY to
	 * attributeId and APP_INSTANCE_KEY to applicationInstanceId; getLong turns a NULL into 0.
	 */
	private static final class AttributeValueMapper implements RowMapper {
		@Override
		public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
			JpaAttribute v = new JpaAttribute();
			v.setEntitlementDefinitionId(resultSet.getLong(1));
			v.setAttributeId(resultSet.getLong(2));
			v.setApplicationInstanceId(resultSet.getLong(3));
			return v;
		}    		
	}
}
