package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.vo.IDCRole;

/** The role snapshots of certifications (CERTS_ROLE). */
public interface IDCRoleDao {

    void insertIDCRolesJDBC(List<IDCRole> roles);
}
