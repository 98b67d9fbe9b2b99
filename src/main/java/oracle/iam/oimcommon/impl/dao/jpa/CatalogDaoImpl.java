package oracle.iam.oimcommon.impl.dao.jpa;

import java.util.Date;
import java.util.List;

import oracle.iam.oimcommon.impl.dao.CatalogDao;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * The catalog entries (CATALOG) as the risk and account services use them: default item risks,
 * risk dates, entitlements (ENT_LIST) and their data owners (the entries' certifier users).
 */
public class CatalogDaoImpl extends BaseDaoImpl implements CatalogDao {

	/** Gives the entries of the type that have no risk yet the risk, dated now. */
	@Override
	public void setItemRisks(Integer risk, String entityType) {
		getJdbcTemplate().update("UPDATE CATALOG SET ITEM_RISK = ?, RISK_UPDATE_DATE = ? WHERE ITEM_RISK IS NULL AND UPPER(ENTITY_TYPE) = UPPER(?)",
				risk, getSQLTimestamp(new Date()), entityType);
	}

	/** Dates the entries whose risk was never dated now. */
	@Override
	public void setItemRiskUpdateDates() {
		getJdbcTemplate().update("UPDATE CATALOG SET RISK_UPDATE_DATE = ? WHERE RISK_UPDATE_DATE IS NULL", getSQLTimestamp(new Date()));
	}

	@Override
	public Long getAppInstanceIDByEntityId(Long entitlementId) {
		return one("SELECT APP_INSTANCE_KEY FROM ENT_LIST WHERE ENT_LIST_KEY = ?", Long.class, entitlementId);
	}

	@Override
	public Long getAttributeIdByEntityId(Long entitlementId) {
		return one("SELECT SDC_KEY FROM ENT_LIST WHERE ENT_LIST_KEY = ?", Long.class, entitlementId);
	}

	@Override
	public Integer getItemRiskByEntityId(Long entitlementId) {
		return one("SELECT ITEM_RISK FROM CATALOG WHERE ENTITY_TYPE = 'Entitlement' AND ENTITY_KEY = ?", Integer.class,
				String.valueOf(entitlementId));
	}

	@Override
	public List<Long> getEntityIdsByDataOwnerId(Long ownerId) {
		return getJdbcTemplate().queryForList("SELECT ENTITY_KEY FROM CATALOG WHERE ENTITY_TYPE = 'Entitlement' AND CERTIFIER_USER = ?",
				Long.class, String.valueOf(ownerId));
	}

	@Override
	public Long getDataOwnerIdByEntityId(Long entitlementId) {
		return one("SELECT CERTIFIER_USER FROM CATALOG WHERE ENTITY_TYPE = 'Entitlement' AND ENTITY_KEY = ?", Long.class,
				String.valueOf(entitlementId));
	}

	/** The entitlements of the application instance that are values of the attribute (SDC). */
	@Override
	public List<Long> getEntityIdsByAttributeId(Long appInstanceId, Long attributeId) {
		return getJdbcTemplate().queryForList("SELECT ENT_LIST_KEY FROM ENT_LIST WHERE APP_INSTANCE_KEY = ? AND SDC_KEY = ?",
				Long.class, appInstanceId, attributeId);
	}

	/** The one value of the query; none when it finds no row. */
	private <T> T one(String sql, Class<T> type, Object key) {
		try {
			return getJdbcTemplate().queryForObject(sql, type, key);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}
}
