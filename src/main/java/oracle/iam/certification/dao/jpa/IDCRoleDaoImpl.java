/*
 * Writes role snapshots to CERTS_ROLE in one JDBC batch, one parameter array per role.
 */
package oracle.iam.certification.dao.jpa;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.IDCRoleDao;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserRole;

/** The role snapshots of certifications (CERTS_ROLE). */
public class IDCRoleDaoImpl extends JdbcDao implements IDCRoleDao {

	@Override
	public void insertIDCRolesJDBC(List<IDCRole> roles) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCRole r : roles) {
			// Values follow the column order of INSERT_IDCROLE; the nulls fill columns that no
			// role property supplies. The last value is filled only for an IDCUserRole and is null
			// for a plain IDCRole.
			rows.add(new Object[] { r.getId(), r.getIAMRoleId(), r.getRoleName(), r.getRoleDescription(), null, null, null, null, null, null,
					r.getItemRisk(), null, null, null, null, r.getCreateUser(), r.getUpdateUser(),
					ts(r.getCreateDate()), ts(r.getUpdateDate()), r.getAuditObjective(),
					r.getEntityDisplayName(), r.getEntityType(), r.getCategory(), r.getDataOwner(), null,
					r instanceof IDCUserRole ? ((IDCUserRole) r).getRoleCategoryName() : null });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLE, rows);
	}
}
