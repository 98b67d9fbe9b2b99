/*
 * Reads and updates rows of the USG user-role grant table. JDBC templates, and in one method a JPA
 * native query, are obtained from BaseDaoImpl. Grants for many users are fetched in batches of
 * user keys through a named-parameter template and mapped by RolaGrantMapper. Risk attributes are
 * written back as JDBC batch updates. Role members can be read either as UserRoleAssignment
 * objects built from column maps or as RoleGrant objects built through a JPA result-set mapping.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoleGrantDaoImpl extends BaseDaoImpl implements RoleGrantDao
{
    /**
     * Shared prefix for findRoleGrantsJDBC. It joins USG to CATALOG to keep only Role entries and
     * ends in an open IN list. The caller must append the user-key parameter and the closing
     * parenthesis.
     */
    private static String sqlComm = "SELECT UGP_KEY, "
            + "USR_KEY, "
            + "RUL_KEY, "
            + "REQUEST_KEY, "
            + "USG_RULE_BASED, "
            + "USG_DATA_LEVEL, "
            + "USG_CREATE, "
            + "USG_CREATEBY, "
            + "USG_UPDATE, "
            + "USG_UPDATEBY, "
            + "USG_NOTE, "
            + "USG_ROWVER, "
            + "USG_SUMMARY_RISK, "
            + "USG_ITEM_RISK, "
            + "USG_OPEN_SOD_VIOLATION, "
            + "USG_LAST_CERT_DECISION, "
            + "USG_LAST_CERT_RISK, "
            + "USG_RISK_UPDATE_DATE, "
            + "USG_PROV_MECHANISM, "
            + "USG_PROV_BY, "
            + "USG_PROV_MECH_RISK FROM USG "
            + "JOIN CATALOG ON USG.UGP_KEY = CATALOG.ENTITY_KEY "
            + "WHERE CATALOG.ENTITY_TYPE = 'Role' AND "
            + "USG.USR_KEY IN (";

    @Override
    public List<RoleGrant> findRoleGrantsJDBC(List<Long> userIds)
    {
        List<RoleGrant> usrRoles = new ArrayList<RoleGrant>();

        //split into batches
        ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);

        while(batcher.hasValues())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(sqlComm);
            // A named parameter bound to a List. The named-parameter template expands it into one
            // placeholder per value, so the text holds no key literals.
            sb.append(" :userIds ");
            sb.append(" ) ");

            Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
            paramMap.put("userIds", batcher.getValues());

            List<RoleGrant> userRoles = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new RolaGrantMapper());

            if (userRoles != null)
            {
                usrRoles.addAll(userRoles);
            }
            // Advances to the next slice. Without this call hasValues would keep reporting the
            // same slice and the loop would not end.
            batcher.next();
        }

        return usrRoles;
    }

    @Override
    public void updateRoleGrantRiskAttributes(List<RoleGrant> roleGrants)
    {
        // A null or empty list returns at once, so no template is fetched and no statement is
        // sent.
        if (roleGrants == null || roleGrants.isEmpty())
        {
            //nothing to do.
            return;
        }
        // Placeholders 1 to 6 are the columns to set and 7 to 8 pick the row. The setter below
        // must bind them in this order. A grant whose user and role keys match no row updates
        // nothing.
        String qStr =
                "UPDATE USG " +
                "SET USG_ITEM_RISK = ?, " +
                "            USG_SUMMARY_RISK = ?, " +
                "            USG_LAST_CERT_DECISION = ?, " +
                "            USG_LAST_CERT_RISK = ?, " +
                "            USG_PROV_MECH_RISK = ?, " +
                "            USG_RISK_UPDATE_DATE = ? " +
                " WHERE USR_KEY = ? AND UGP_KEY = ?";

        JdbcTemplate jTemplate = getJdbcTemplate();

        //split into batches
        ListBatcher<RoleGrant> batcher = new ListBatcher<RoleGrant>(roleGrants, 100);

        while(batcher.hasValues())
        {
            //Get the next batch to write in this iteration
            final List<RoleGrant> roleGrantBatch = batcher.getValues();

            jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {

                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {

                    RoleGrant roleGrant = roleGrantBatch.get(i);
                    // Each value is bound with the NUMERIC SQL type. The update date goes through
                    // getSQLTimestamp from the base class.
                    ps.setObject(1, roleGrant.getItemRisk(), Types.NUMERIC);
                    ps.setObject(2, roleGrant.getSummaryRisk(), Types.NUMERIC);
                    ps.setObject(3, roleGrant.getLastCertificationDecision(), Types.NUMERIC);
                    ps.setObject(4, roleGrant.getLastCertificationRisk(), Types.NUMERIC);
                    ps.setObject(5, roleGrant.getProvisioningMethodRisk(), Types.NUMERIC);
                    ps.setTimestamp(6, getSQLTimestamp(roleGrant.getRiskUpdateDate()));
                    ps.setObject(7, roleGrant.getUserId(), Types.NUMERIC);
                    ps.setObject(8, roleGrant.getRoleId(), Types.NUMERIC);
                }

                @Override
                public int getBatchSize() {
                    // Must equal the slice length, because the template calls setValues once for
                    // each index below this size.
                    return roleGrantBatch.size();
                }
            });

            batcher.next();
        }
    }

    @Override
    public List<UserRoleAssignment> findRoleMembersJDBC(Long roleId)
    {
        List<UserRoleAssignment> assigns = new LinkedList<UserRoleAssignment>();

        // Unlike the batch query this does not join CATALOG. It returns every USG row for the
        // role, each as a map keyed by column label.
        List<Map> rows = getJdbcTemplate()
                .queryForList("SELECT UGP_KEY,\n"
                        + "USR_KEY,\n"
                        + "RUL_KEY,\n"
                        + "REQUEST_KEY,\n"
                        + "USG_RULE_BASED,\n"
                        + "USG_DATA_LEVEL,\n"
                        + "USG_CREATE,\n"
                        + "USG_CREATEBY,\n"
                        + "USG_UPDATE,\n"
                        + "USG_UPDATEBY,\n"
                        + "USG_NOTE,\n"
                        + "USG_ROWVER,\n"
                        + "USG_SUMMARY_RISK,\n"
                        + "USG_ITEM_RISK,\n"
                        + "USG_OPEN_SOD_VIOLATION,\n"
                        + "USG_LAST_CERT_DECISION,\n"
                        + "USG_LAST_CERT_RISK,\n"
                        + "USG_RISK_UPDATE_DATE,\n"
                        + "USG_PROV_MECHANISM,\n"
                        + "USG_PROV_BY,\n"
                        + "USG_PROV_MECH_RISK\n"
                        + "FROM USG\n"
                        + "WHERE UGP_KEY = ?", new Object[]{ roleId });

        // Copies only the role, user, risk, provisioning-method and provisioned-by columns. Each
        // numeric column is cast to BigDecimal and a SQL NULL stays null, unlike the zero that
        // RolaGrantMapper produces.
        for (Map row : rows) {

            UserRoleAssignment assignment = new UserRoleAssignment();

            String provMechStr = (String)row.get("USG_PROV_MECHANISM");
            // The integer provisioning method is derived from the stored string.
            assignment.setProvisioningMethod(RiskUtils.provMethToInteger(provMechStr));

            BigDecimal value = (BigDecimal) row.get("UGP_KEY");
            assignment.setRoleId(value != null ? Long.valueOf(value.longValue()) : null);

            value = (BigDecimal) row.get("USR_KEY");
            assignment.setUserId(value != null ? Long.valueOf(value.longValue()) : null);

            value = (BigDecimal) row.get("USG_ITEM_RISK");
            assignment.setItemRisk(value != null ? Integer.valueOf(value.intValue()) : null);

            value = (BigDecimal) row.get("USG_SUMMARY_RISK");
            assignment.setSummaryRisk(value != null ? Integer.valueOf(value.intValue()) : null);

            value = (BigDecimal) row.get("USG_LAST_CERT_DECISION");
            assignment.setLastCertificationDecision(value != null ? Integer.valueOf(value.intValue()) : null);

            value = (BigDecimal) row.get("USG_LAST_CERT_RISK");
            assignment.setLastCertRisk(value != null ? Integer.valueOf(value.intValue()) : null);

            value = (BigDecimal) row.get("USG_PROV_MECH_RISK");
            assignment.setProvMechRisk(value != null ? Integer.valueOf(value.intValue()) : null);

            value = (BigDecimal) row.get("USG_PROV_BY");
            assignment.setProvisionedBy(value != null ? Long.valueOf(value.longValue()) : null);

            assigns.add(assignment);
        }

        return assigns;
    }

    /*
     * Rows are mapped through the "roleGrantMap" result set mapping
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<RoleGrant> findRoleMembers(Long roleId) {
        // Same USG query as findRoleMembersJDBC, but run through the JPA entity manager. Its rows
        // come back as RoleGrant objects rather than column maps.
        List<RoleGrant> usrRoles = new ArrayList<RoleGrant>();

        Object[] predefinedParams = new Object[1];
        predefinedParams[0] = roleId;
        Query query = DaoUtils
                .prepareQueryWithParams(getEntityManager(),
                        "SELECT UGP_KEY,\n"
                                + "USR_KEY,\n"
                                + "RUL_KEY,\n"
                                + "REQUEST_KEY,\n"
                                + "USG_RULE_BASED,\n"
                                + "USG_DATA_LEVEL,\n"
                                + "USG_CREATE,\n"
                                + "USG_CREATEBY,\n"
                                + "USG_UPDATE,\n"
                                + "USG_UPDATEBY,\n"
                                + "USG_NOTE,\n"
                                + "USG_ROWVER,\n"
                                + "USG_SUMMARY_RISK,\n"
                                + "USG_ITEM_RISK,\n"
                                + "USG_OPEN_SOD_VIOLATION,\n"
                                + "USG_LAST_CERT_DECISION,\n"
                                + "USG_LAST_CERT_RISK,\n"
                                + "USG_RISK_UPDATE_DATE,\n"
                                + "USG_PROV_MECHANISM,\n"
                                + "USG_PROV_BY,\n"
                                + "USG_PROV_MECH_RISK\n"
                                + "FROM USG\n"
                                + "WHERE UGP_KEY = ?",
                        predefinedParams,
                        null, null, null,
                        "roleGrantMap",
                        null);

        // The unchecked cast relies on the named mapping producing RoleGrant instances.
        List<RoleGrant> userRoles = query.getResultList();

        if (userRoles != null) {
            usrRoles.addAll(userRoles);
        }

        // Fills the integer provisioning method from the string on each loaded grant, just as
        // RolaGrantMapper does on the JDBC path.
        for (RoleGrant r : usrRoles)
        {
            Integer provMechAsInt = RiskUtils.provMethToInteger(r.getProvisioningMethodString());
            r.setProvisioningMethod(provMechAsInt);
        }

        return usrRoles;
    }
}
