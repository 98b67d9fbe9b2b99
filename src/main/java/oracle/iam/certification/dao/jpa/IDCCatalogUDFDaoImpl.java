/*
 * Stores and reads the catalog user-defined fields of snapshots: each field of an entity goes into
 * CERTS_CATALOG_UDF with its snapshot id and entity type name. Name lookups choose their table by
 * entity type, reading users' names from CERTS_USR_UDF instead.
 */
package oracle.iam.certification.dao.jpa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.IDCCatalogUDFDao;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

/** The catalog user-defined fields of snapshots (CERTS_CATALOG_UDF, by snapshot id and entity type); users' in CERTS_USR_UDF. */
public class IDCCatalogUDFDaoImpl extends JdbcDao implements IDCCatalogUDFDao {

	@Override
	public void insertCatalogUDFs(Long entityId, EntityType entityType, Map<String, Object> udfs) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, Object> udf : udfs.entrySet()) {
			// One row per map entry: name, value as text (a null value stays null), snapshot id,
			// then the enum name. That enum name is what getUDFNames filters ENTITY_TYPE by. All
			// rows go to the database in a single batch call.
			rows.add(new Object[] { udf.getKey(), udf.getValue() == null ? null : udf.getValue().toString(), entityId, entityType.name() });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDC_CATALOG_UDF, rows);
	}

	@Override
	public Set<String> getUDFNames(EntityType entityType) {
		if (entityType == EntityType.USER) {
			return new HashSet<String>(getJdbcTemplate().queryForList("SELECT DISTINCT MDS_ATTR FROM CERTS_USR_UDF", String.class));
		}
		// ALL skips the ENTITY_TYPE filter and returns the distinct names across every catalog
		// type.
		if (entityType == EntityType.ALL) {
			return new HashSet<String>(getJdbcTemplate().queryForList("SELECT DISTINCT UDF_ATTR_NAME FROM CERTS_CATALOG_UDF", String.class));
		}
		return new HashSet<String>(getJdbcTemplate().queryForList("SELECT DISTINCT UDF_ATTR_NAME FROM CERTS_CATALOG_UDF WHERE ENTITY_TYPE = ?",
				String.class, entityType.name()));
	}
}
