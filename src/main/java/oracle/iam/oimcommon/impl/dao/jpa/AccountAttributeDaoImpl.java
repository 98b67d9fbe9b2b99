/*
 * Reads and updates entitlement assignments (ENT_ASSIGN rows) as AccountAttributeValue objects.
 * Most fetch methods start from the shared sqlComm query and append a WHERE clause, plus a JOIN to
 * OIU for single-entitlement lookups. They run it either as a JPA native query with the
 * "accountAttributeMap" result mapping or through the named-parameter JDBC template with
 * AccountAttributeValueMapper. Each row's provisioning mechanism text is then turned into an
 * integer by RiskUtils, and rows are keyed by account id. Id lists are split by ListBatcher with
 * batch size 1000, and risk fields are written back through JdbcTemplate batch updates with batch
 * size 100.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.AccountAttributeDao;
import oracle.iam.oimcommon.impl.dao.jpa.vo.JpaAttribute;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AccountAttributeDaoImpl extends BaseDaoImpl implements AccountAttributeDao {

    final static Logger LOGGER = SuperLogger.getLogger();

    /**
     * Shared SELECT with no WHERE clause; callers append a WHERE or a further JOIN, and it ends in
     * a space so the appended text stays a separate token. Only attribute columns whose SDP
     * property ENTITLEMENT is TRUE (compared in upper case) and only the SDC row of the SDK's
     * active version are joined. SVR is matched on the part of ENT_CODE before the first '~', so
     * '12~Admins' gives '12', and the RIGHT JOIN keeps entitlement rows even when no SVR matches
     * that prefix.
     */
    String sqlComm = "SELECT SDC.SDC_LABEL, SDC.SDC_NAME, EA.ENT_ASSIGN_KEY, EA.USR_KEY," +
            "EA.OIU_KEY, SDC.SDC_KEY, SDK.SDK_NAME," +
            "EA.UD_CHILD_KEY,EL.ENT_LIST_KEY, CATALOG.ENTITY_DISPLAY_NAME, EA.ENT_ASSIGN_SUMMARY_RISK, " +
            "EA.ENT_ASSIGN_ITEM_RISK, EA.ENT_ASSIGN_OPEN_SOD_VIOLATION, " +
            "EA.ENT_ASSIGN_LAST_CERT_DECISION, EA.ENT_ASSIGN_LAST_CERT_RISK, " +
            "EA.ENT_ASSIGN_RISK_UPDATE_DATE, EA.ENT_ASSIGN_PROV_MECHANISM, " +
            "EA.ENT_ASSIGN_PROV_BY,EA.ENT_ASSIGN_PROV_MECH_RISK " +
            "FROM SVR RIGHT JOIN ENT_LIST EL ON (SVR.SVR_KEY = SUBSTR(EL.ENT_CODE,1,INSTR(EL.ENT_CODE,'~')-1)) " +
            "JOIN OBJ ON EL.OBJ_KEY=OBJ.OBJ_KEY " +
            "JOIN SDK ON SDK.SDK_KEY=EL.SDK_KEY " +
            "JOIN SDC ON SDK.SDK_KEY=SDC.SDK_KEY AND SDC.SDC_VERSION=SDK.SDK_ACTIVE_VERSION " +
            "JOIN SDP ON SDC.SDC_KEY=SDP.SDC_KEY AND UPPER(SDP.SDP_PROPERTY_NAME) = 'ENTITLEMENT'" +
            "                                    AND UPPER(SDP.SDP_PROPERTY_VALUE) = 'TRUE' " +
            "JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY " +
            "JOIN CATALOG ON CATALOG.ENTITY_TYPE='Entitlement' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY " ;

    /**
     * Gets the Certifiable Account Attributes for the passed in Account Ids.
     * @param accountIds list of AccountIds to process
     * @return A Map of Account ID to a List of Certifiable Account Attributes for the passed in Account Ids.
     */
    @Override
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap(List<Long> accountIds) {
        LOGGER.log(Level.FINE, "in getAccountIdCertifiableAccountAttributesMap" );
        // Rows from every batch are gathered here first, so the provisioning and grouping passes
        // below see the whole result at once.
        List<AccountAttributeValue> accountAttributeValues = new ArrayList<AccountAttributeValue>();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(accountIds, 1000);

        // Each pass takes the current batch from getValues(), and next() at the end of the body
        // moves on to the following batch.
        while (batcher.hasValues()) {
            StringBuilder sb = new StringBuilder();

            List params = new ArrayList();

            sb.append(sqlComm);
            sb.append("WHERE EA.OIU_KEY IN (");

            // Builds numbered placeholders whose names match the index strings bound below; for a
            // batch of three ids the text becomes "?0,?1,?2," and, after the trailing comma is
            // cut, "IN (?0,?1,?2)".
            for (int i = 0; i < batcher.getValues().size(); i++) {
                sb.append("?").append(i).append(",");
                params.add(batcher.getValues().get(i));
            }
            // removes the last , from above loop
            sb.setLength(sb.length () - 1);
            // closing the (
            sb.append(")");

            // The "accountAttributeMap" result-set mapping turns each row into an
            // AccountAttributeValue, which the loops below rely on when they iterate the collected
            // list.
            Query query = getEntityManager().createNativeQuery(sb.toString(), "accountAttributeMap");

            for (int i = 0; i < params.size(); i++) {
                // Binds by the same index string used in the placeholder, so ?3 receives
                // params.get(3).
                query.setParameter(Integer.toString(i), params.get(i));
            }

            LOGGER.log(Level.FINE, "Query:" + sb.toString());
            LOGGER.log(Level.FINE, "Params:" + sb.toString());

            DaoUtils.setQueryHints(query);

            List aa = query.getResultList();

            accountAttributeValues.addAll(aa);

            LOGGER.log(Level.FINE, "Result:" + aa);
            batcher.next();
        }

        Map<String, List<AccountAttributeValue>> udtNameUdIdsMap = new HashMap<String, List<AccountAttributeValue>>();

        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            List<AccountAttributeValue> accAtts = udtNameUdIdsMap.get(accountAttributeValue.getUdChildName());
            if (accAtts == null) {
                accAtts = new ArrayList<AccountAttributeValue>();
                udtNameUdIdsMap.put(accountAttributeValue.getUdChildName(), accAtts);
            }
            accAtts.add(accountAttributeValue);
        }

        // Converts the stored provisioning mechanism text to its integer code in place, on the
        // same objects that end up in the returned map.
        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            Integer provMechAsInt = RiskUtils.provMethToInteger(accountAttributeValue.getProvisioningMethodString());
            accountAttributeValue.setProvisioningMethod(provMechAsInt);
        }



        // Groups rows by account id (OIU_KEY), keeping query order inside each list; an account
        // with no matching rows has no key rather than an empty list.
        Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = new HashMap<Long, List<AccountAttributeValue>>();
        // The for-each iterator is taken from the combined list before the loop starts, so reusing
        // accountAttributeValues for each account's list inside the body does not change what is
        // iterated.
        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            accountAttributeValues = accountIdAccountAttributesMap.get(accountAttributeValue.getAccountId());
            if (accountAttributeValues == null) {
                accountAttributeValues = new ArrayList<AccountAttributeValue>();
                accountIdAccountAttributesMap.put(accountAttributeValue.getAccountId(), accountAttributeValues);
            }
            accountAttributeValues.add(accountAttributeValue);
        }
        LOGGER.log(Level.FINE, "Return:" + accountIdAccountAttributesMap);
        return accountIdAccountAttributesMap;
    }

    /**
     * Gives the same result shape as the JPA variant, but runs through the named-parameter JDBC
     * template with AccountAttributeValueMapper, which reads columns by name instead of relying on
     * a result-set mapping.
     */
    @Override
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC(List<Long> accountIds) {
        LOGGER.log(Level.FINE, "in getAccountIdCertifiableAccountAttributesMap" );
        List<AccountAttributeValue> accountAttributeValues = new ArrayList<AccountAttributeValue>();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(accountIds, 1000);

        while (batcher.hasValues()) {
            StringBuilder sb = new StringBuilder();

            List<Long> params = new ArrayList<Long>();

            sb.append(sqlComm);
            // A single :params name stands for the whole batch; the named-parameter template
            // expands a List value into one placeholder per element, so three ids become three
            // placeholders inside the IN list.
            sb.append("WHERE EA.OIU_KEY IN ( :params ) ");

            for (int i = 0; i < batcher.getValues().size(); i++) {
                // The cast expects the batcher to hand back the Long ids it was given.
                params.add((Long) batcher.getValues().get(i));
            }
            Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();

            paramMap.put("params", params);

            LOGGER.log(Level.FINE, "Query:" + sb.toString());
            LOGGER.log(Level.FINE, "Params:" + sb.toString());

            List aa = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new AccountAttributeValueMapper());

            accountAttributeValues.addAll(aa);

            LOGGER.log(Level.FINE, "Result:" + aa);
            batcher.next();
        }

        Map<String, List<AccountAttributeValue>> udtNameUdIdsMap = new HashMap<String, List<AccountAttributeValue>>();

        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            List<AccountAttributeValue> accAtts = udtNameUdIdsMap.get(accountAttributeValue.getUdChildName());
            if (accAtts == null) {
                accAtts = new ArrayList<AccountAttributeValue>();
                udtNameUdIdsMap.put(accountAttributeValue.getUdChildName(), accAtts);
            }
            accAtts.add(accountAttributeValue);
        }

        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            Integer provMechAsInt = RiskUtils.provMethToInteger(accountAttributeValue.getProvisioningMethodString());
            accountAttributeValue.setProvisioningMethod(provMechAsInt);
        }



        Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = new HashMap<Long, List<AccountAttributeValue>>();
        // As in the JPA variant, iteration runs over the combined list even though the variable is
        // reassigned in the body.
        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
            accountAttributeValues = accountIdAccountAttributesMap.get(accountAttributeValue.getAccountId());
            if (accountAttributeValues == null) {
                accountAttributeValues = new ArrayList<AccountAttributeValue>();
                accountIdAccountAttributesMap.put(accountAttributeValue.getAccountId(), accountAttributeValues);
            }
            accountAttributeValues.add(accountAttributeValue);
        }
        LOGGER.log(Level.FINE, "Return:" + accountIdAccountAttributesMap);
        return accountIdAccountAttributesMap;
    }





    /**
     * Positional JPA form of getAccountAttributes: the same filters, written with ? placeholders
     * and bound through the string names "1", "2" and "3".
     */
    public Map<Long, AccountAttributeValue> getAccountAttributesJPA(Long attributeId, Long attributeValueId, Long endPointId) {

        StringBuilder sb = new StringBuilder();

        sb.append(sqlComm);
        // Joining OIU exposes APP_INSTANCE_KEY. The subquery limits accounts to those holding the
        // entitlement whose catalog ENTITY_KEY matches, with ENTITY_TYPE compared in upper case
        // here rather than the exact 'Entitlement' match used in sqlComm.
        sb.append("JOIN OIU ON EA.OIU_KEY=OIU.OIU_KEY\n");
        sb.append("WHERE OIU.APP_INSTANCE_KEY = ?\n");
        sb.append("AND EL.ENT_LIST_KEY = ?\n");
        sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\n" +
                "FROM ENT_LIST EL \n" +
                "    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n" +
                "    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n" +
                "WHERE CATALOG.ENTITY_KEY=? )");

        Query query = getEntityManager().createNativeQuery(sb.toString(), "accountAttributeMap");

        // Positions follow placeholder order: 1 is the app instance, 2 the ENT_LIST_KEY filter and
        // 3 the subquery's catalog key, so attributeValueId is bound twice.
        query.setParameter("1", endPointId);
        query.setParameter("2", attributeValueId);
        query.setParameter("3", attributeValueId);

        LOGGER.log(Level.FINEST, "Query:" + sb.toString());
        LOGGER.log(Level.FINEST, "Params:" + sb.toString());

        DaoUtils.setQueryHints(query);

        List aas = query.getResultList();

        LOGGER.log(Level.FINEST, "Result:" + aas);

        Map<Long, AccountAttributeValue> accountIdaccountAttributeValueMap = new HashMap<Long, AccountAttributeValue>();

        // Only results that the mapping produced as AccountAttributeValue are taken; anything else
        // is passed over.
        for(Object obj : aas ) {

            if(obj instanceof AccountAttributeValue) {
                AccountAttributeValue aav = (AccountAttributeValue)obj;

                // A null attributeId keeps every row; otherwise rows for any other SDC key are
                // dropped.
                if(attributeId != null && !attributeId.equals(aav.getAttributeId()) ) {
                    continue;
                }
                // Keyed by account id, so when two kept rows share an account, the later one
                // replaces the earlier; only kept rows get their provisioning method converted.
                accountIdaccountAttributeValueMap.put(aav.getAccountId(), aav);
                Integer provMechAsInt = RiskUtils.provMethToInteger(aav.getProvisioningMethodString());
                aav.setProvisioningMethod(provMechAsInt);
            }
        }

        return accountIdaccountAttributeValueMap;
    }

    /**
     * Gets the Account Attributes for the passed in Attribute Id, Attribute Value Id and OIM Endpoint Id.
     * @param attributeId OIM Attribute Id.
     * @param attributeValueId OIM Attribute ENT_LIST_KEY.
     * @param endPointId The OIM Endpoint.
     * @return A Map of Account ID to Account Attribute for the Account Attributes relating to the given attribute value
     */
    @Override
    public Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId) {

        StringBuilder sb = new StringBuilder();

        sb.append(sqlComm);
        // :entitlementKey appears twice, in the main filter and in the subquery, and the single
        // map entry below binds both occurrences.
        sb.append("JOIN OIU ON EA.OIU_KEY=OIU.OIU_KEY\n");
        sb.append("WHERE OIU.APP_INSTANCE_KEY = :appInstanceKey\n");
        sb.append("AND EL.ENT_LIST_KEY = :entitlementKey \n");
        sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\n" +
                "FROM ENT_LIST EL \n" +
                "    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n" +
                "    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n" +
                "WHERE CATALOG.ENTITY_KEY= :entitlementKey )");

        LOGGER.log(Level.FINEST, "Query:" + sb.toString());

        // Map keys must match the :names in the SQL text exactly.
        Map<String, Long> params  = new HashMap<String, Long>();
        params.put("entitlementKey", attributeValueId);
        params.put("appInstanceKey", endPointId);

        List<AccountAttributeValue>  aas = getNamedParameterJDBCTemplate().query(sb.toString(), 
                                                                                    params, 
                                                                                    new AccountAttributeValueMapper());

        LOGGER.log(Level.FINEST, "Result:" + aas);

        Map<Long, AccountAttributeValue> accountIdaccountAttributeValueMap = new HashMap<Long, AccountAttributeValue>();

        // Same null-means-all filtering and last-row-wins keying per account as the JPA form, with
        // rows already typed by AccountAttributeValueMapper.
        for(AccountAttributeValue aav : aas ) {

            if(attributeId != null && !attributeId.equals(aav.getAttributeId()) ) {
                continue;
            }
            accountIdaccountAttributeValueMap.put(aav.getAccountId(), aav);
            Integer provMechAsInt = RiskUtils.provMethToInteger(aav.getProvisioningMethodString());
            aav.setProvisioningMethod(provMechAsInt);
        }

        return accountIdaccountAttributeValueMap;
    }

    /**
     * Returns the first value of a query result. If the first element is a String, that element is
     * returned; otherwise the element is treated as a row List and its first column is returned as
     * String.valueOf text, so [[42]] gives "42". A null or empty list, or a null first row, gives
     * null, and a first element that is neither String nor List fails the cast.
     */
    public static String getStringFromResultList(List list) {
        if (list != null && list.size() > 0) {
            if(list.get(0) instanceof String) {
                return (String) list.get(0);
            } else {
                List vlist = (List) list.get(0);
                if(vlist != null) {
                    return String.valueOf(vlist.get(0));
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Writes six risk fields of each value back to its ENT_ASSIGN row, found by getId() as
     * ENT_ASSIGN_KEY; a null or empty list returns before any database access.
     */
    @Override
    public void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate) {

        if(null == accountAttributeValuesToUpdate || accountAttributeValuesToUpdate.isEmpty()) {
            return;
        }

        String qStr = "UPDATE ENT_ASSIGN " +
                "SET ENT_ASSIGN_ITEM_RISK = ?, " +
                "     ENT_ASSIGN_SUMMARY_RISK = ?, " +
                "     ENT_ASSIGN_LAST_CERT_DECISION = ?, " +
                "     ENT_ASSIGN_LAST_CERT_RISK = ?, " +
                "     ENT_ASSIGN_PROV_MECH_RISK = ?, " +
                "     ENT_ASSIGN_RISK_UPDATE_DATE = ? " +
                " WHERE ENT_ASSIGN_KEY = ?";


        JdbcTemplate jTemplate = getJdbcTemplate();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(accountAttributeValuesToUpdate, 100);

        // Each pass hands the current batch to one batchUpdate call.
        while (batcher.hasValues()) {

            // Declared final so the anonymous setter can read it; getBatchSize and setValues must
            // see the same list so each index lines up with an element.
            final List<AccountAttributeValue> attributeBatch = batcher.getValues();

            // Spring calls setValues for each index from 0 to getBatchSize() - 1, so index i
            // always refers to the matching element of this batch.
            jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    AccountAttributeValue attributeValue = attributeBatch.get(i);
                    // Parameter indexes follow the SET column order, with the key last for the
                    // WHERE clause; the risk values are sent with SQL type NUMERIC.
                    ps.setObject(1, attributeValue.getItemRisk(), Types.NUMERIC);
                    ps.setObject(2, attributeValue.getSummaryRisk(), Types.NUMERIC);
                    ps.setObject(3, attributeValue.getLastCertificationDecision(), Types.NUMERIC);
                    ps.setObject(4, attributeValue.getLastCertificationRisk(), Types.NUMERIC);
                    ps.setObject(5, attributeValue.getProvisioningMethodRisk(), Types.NUMERIC);
                    ps.setTimestamp(6, getSQLTimestamp(attributeValue.getRiskUpdateDate()));
                    ps.setObject(7, attributeValue.getId(), Types.NUMERIC);
                }

                @Override
                public int getBatchSize() {
                    return attributeBatch.size();
                }
            });
            batcher.next();
        }
    }

    /**
     * Get SDC_KEY from ENT_LIST for a list of <attribute value id>
     * @param entitlementIds a list of entitlements
     * @return a map from attribute value to attribute
     */
    @Override
    @Deprecated
    public Map<Long, Long> getAttributeIdMap(List<Long> entitlementIds) {
        // Maps each ENT_LIST_KEY to its SDC_KEY. JpaAttributeMapper puts column 1 into attributeId
        // and column 2 into entitlementDefinitionId, so selecting sdc_key before ent_list_key
        // yields key = ent_list_key and value = sdc_key.
        String sql = " select sdc_key,ent_list_key from ent_list where ent_list_key in ";

        Map<Long, Long> map = new HashMap<Long, Long>();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()) {
            // One :entIds name per batch; the template expands the list into the IN clause.
            String queryString = new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();

            Map<String, List<Long>> params = new HashMap<String, List<Long>>();
            params.put("entIds", batcher.getValues());
            List<JpaAttribute> values = getNamedParameterJDBCTemplate().query(queryString, params,
                                                                               new JpaAttributeMapper());
            // Ids with no ENT_LIST row are simply absent from the returned map.
            if (values != null && !values.isEmpty()) {
                for (JpaAttribute v : values) {
                    map.put(v.getEntitlementDefinitionId(), v.getAttributeId());
                }
            }
            batcher.next();
        }
        return map;
    }

    /**
     * Get AccountAttributeValues for a given list of entitlements without having accounts
     * @param entitlementIds a list of entitlements
     * @return a map from attribute value to AccountAttributeValue
     */
    @Override
    public Map<Long, AccountAttributeValue> getAttributesMap(List<Long> entitlementIds) {
        // Selects only attribute definition fields, so values are built by
        // AccountAttributeValueLiteMapper and carry no account or risk data.
        String sql =
            "SELECT ENT_LIST.SDC_KEY, SDC.SDC_LABEL, SDC.SDC_NAME, ENT_LIST.ENT_LIST_KEY " +
            "FROM ENT_LIST " +
            "INNER JOIN SDC ON  SDC.SDC_KEY = ENT_LIST.SDC_KEY " +
            "WHERE ENT_LIST.ENT_LIST_KEY IN ";

        Map<Long, AccountAttributeValue> map = new HashMap<Long, AccountAttributeValue>();

        // One parameter map serves all batches; put replaces the previous batch's ids on each
        // pass.
        Map<String, List<Long>> params = new HashMap<String, List<Long>>();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()) {

            String queryString = new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();

            params.put("entIds", batcher.getValues());

            List<AccountAttributeValue> values = getNamedParameterJDBCTemplate().query(queryString, params,
                                                                                       new AccountAttributeValueLiteMapper());
            if (values != null && !values.isEmpty()) {
                for (AccountAttributeValue v : values) {
                    // Keyed by ENT_LIST_KEY; ids without a row are absent.
                    map.put(v.getAttributeValueId(), v);
                }
            }
            batcher.next();
        }
        return map;
    }

    /**
     *  Get app_instance_key for a list of <attribute value id>
     *
     *  @param entitlementIds a list of entitlements
     *  @return a map from attribute value to app_instance_key
     */
    @Override
    public Map<Long, Long> getAppInstanceMap(List<Long> entitlementIds) {
        // Finds app instances whose IT resource and object match the entitlement's svr_key and
        // obj_key, excluding soft-deleted ones. Selecting app_instance_key first makes
        // JpaAttributeMapper store it in attributeId, so the map goes from ent_list_key to
        // app_instance_key.
        String sql =
            "select app_instance.app_instance_key,ent_list.ent_list_key from app_instance \n" +
            "join ent_list on\n" +
            "app_instance.itresource_key = ent_list.svr_key and\n" +
            "app_instance.object_key = ent_list.obj_key\n" +
            "where  app_instance.app_instance_is_soft_delete != 1 and ent_list.ent_list_key in ";

        Map<Long, Long> map = new HashMap<Long, Long>();

        // Break it up into batches
        ListBatcher batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()) {
            String queryString = new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();

            Map<String, List<Long>> params = new HashMap<String, List<Long>>();
            params.put("entIds", batcher.getValues());

            List<JpaAttribute> values = getNamedParameterJDBCTemplate().query(queryString,params,
                            new JpaAttributeMapper());

            if (values != null && !values.isEmpty()) {
                for (JpaAttribute v : values) {
                    // If several live app instances match one entitlement, the row read last
                    // decides the value.
                    map.put(v.getEntitlementDefinitionId(), v.getAttributeId());
                }
            }
            batcher.next();
        }
        return map;
    }

    /**
     * Reads the first two columns by position, not by name, into attributeId and
     * entitlementDefinitionId, so callers set the meaning through their select order; getLong
     * returns 0 for a SQL NULL.
     */
    private static final class JpaAttributeMapper implements RowMapper {

        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            JpaAttribute v = new JpaAttribute();
            v.setAttributeId(resultSet.getLong(1));
            v.setEntitlementDefinitionId(resultSet.getLong(2));
            return v;
        }
    }

}
