package oracle.iam.oimcommon.impl.dao;

import java.util.List;

/** The catalog entries (CATALOG) as far as risks, entitlements and data owners go. */
public interface CatalogDao {

	void setItemRisks(Integer risk, String entityType);

	void setItemRiskUpdateDates();

	Long getAppInstanceIDByEntityId(Long entitlementId);

	Long getAttributeIdByEntityId(Long entitlementId);

	Integer getItemRiskByEntityId(Long entitlementId);

	List<Long> getEntityIdsByDataOwnerId(Long ownerId);

	Long getDataOwnerIdByEntityId(Long entitlementId);

	List<Long> getEntityIdsByAttributeId(Long appInstanceId, Long attributeId);
}
