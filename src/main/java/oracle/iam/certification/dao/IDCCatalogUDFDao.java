package oracle.iam.certification.dao;

import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

/** The user-defined catalog fields of a certification's snapshots (roles, accounts, entitlements). */
public interface IDCCatalogUDFDao {

    void insertCatalogUDFs(Long entityId, EntityType entityType, Map<String, Object> udfs);

    /** The names of the user-defined fields that snapshots of the type hold (ALL: of any type). */
    Set<String> getUDFNames(EntityType entityType);
}
