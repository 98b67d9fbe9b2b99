/*
 * Declares lookups from account ids or entitlement ids to assignment values, attribute ids and
 * application instance ids, each returned as a map, and a single write that takes the list of
 * assignment values whose risk columns are to be stored.
 */
package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

/** Reads entitlement assignments (ENT_ASSIGN) and writes their risk columns. */
public interface AccountAttributeDao {

	Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap(List<Long> accountIds);

	Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC(List<Long> accountIds);

	Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId);

	void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate);

	Map<Long, Long> getAttributeIdMap(List<Long> entitlementIds);

	Map<Long, AccountAttributeValue> getAttributesMap(List<Long> entitlementIds);

	Map<Long, Long> getAppInstanceMap(List<Long> entitlementIds);
}
