/*
 * Stores users' user-defined field values as text rows in CERTS_USR_UDF, reads one snapshot's
 * values back, and lists a certification's users narrowed by such values. The listing reuses the
 * inherited usersByBatch query, which turns each UDF filter into an EXISTS test on the same table.
 */
package oracle.iam.certification.dao.jpa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;

/** The user-defined fields of user snapshots (CERTS_USR_UDF) and the users of a certification that hold given values. */
public class UDFUserDaoImpl extends UserCertificationDaoImpl implements UDFUserDao {

	/**
	 * One bind row per UDF entry of each user goes into a single batch, in the placeholder order
	 * of INSERT_IDC_USER_UDF; users without a UDF map add nothing. A value is stored as its text
	 * and its class's simple name, so Integer 5 gives "5" and "Integer", and null gives null for
	 * both.
	 */
	@Override
	public void insertUserUDFList(List<IDCUser> users) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCUser user : users) {
			if (user.getUDFData() != null) {
				for (Map.Entry<String, Object> udf : user.getUDFData().entrySet()) {
					Object value = udf.getValue();
					rows.add(new Object[] { udf.getKey(), user.getId(), value == null ? null : value.toString(),
							value == null ? null : value.getClass().getSimpleName() });
				}
			}
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDC_USER_UDF, rows);
	}

	/** The user snapshot's user-defined values, those the filters name (all for none). */
	@Override
	public Map<String, Object> getUDFMap(Long userId, Map<String, Object> udfFilters) {
		Map<String, Object> udfs = new HashMap<String, Object>();
		for (Map<String, Object> row : getJdbcTemplate().queryForList("SELECT MDS_ATTR, UDF_VALUE FROM CERTS_USR_UDF WHERE IDC_USR_KEY = ?",
				userId)) {
			String name = (String) row.get("MDS_ATTR");
			// Only the filter keys count; their values are not compared.
			if (udfFilters == null || udfFilters.isEmpty() || udfFilters.containsKey(name)) {
				udfs.put(name, row.get("UDF_VALUE"));
			}
		}
		return udfs;
	}

	@Override
	public List<IDCUser> getIDCUsersByBatchWithUDF(Map<String, Object> filters, PaginationContext context, Map<String, Object> udfFilters,
			boolean excludeReassignedLineItems) {
		return usersByBatch(filters, context, excludeReassignedLineItems, udfFilters, USER);
	}
}
