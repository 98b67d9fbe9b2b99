/*
 * Declares the account lookups and risk writes that the certification and risk code relies on.
 * Lookups take lists of keys and answer with lists of accounts, or with maps from a key to its
 * accounts, attribute values or catalog entries. The overloads of one lookup differ only in the
 * extra context, flags, status or catalog switch they carry. The two update methods take the
 * accounts or attribute values whose risk fields are to be written back. The
 * setDefaultItemRisksInCatalog method takes two risks, one per catalog item kind.
 */
package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RiskContext;

/** The accounts of users, their entitlement assignments and the catalog entries and risks of both. */
public interface AccountService {

	/**
	 * Four overloads of this lookup follow one another here. They differ in whether a
	 * certification creation context, a risk context, an account status or an include-catalogs
	 * flag is passed along with the user keys and attribute flags.
	 */
	Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext);

	Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus);

	Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, RiskContext context, int accountStatus, CertificationCreationContext certCreationContext);

	/**
	 * This overload takes its risk context as a plain Object, not as the RiskContext type that the
	 * overload above uses.
	 */
	Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext);

	List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context);

	Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId);

	Map<Long, List<Account>> getUserAccountsMapByResource(List<Long> userIds, List<Long> resourceIds, int requiredAttributeFlags);

	List<Account> getAccountsByEntitlementDefinition(Long entitlementDefinitionId);

	List<Account> getAccountsByDataOwner(Long ownerId);

	/**
	 * These two overloads narrow the lookup to the given resource type keys. They take an
	 * attribute type in place of the flags, and the second adds the include-catalogs switch.
	 */
	Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType);

	Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType, boolean includeAppInstanceCatalogs);

	/**
	 * These two overloads narrow the user lookup to the given application instance keys, with the
	 * same context, flag and status parameters as the overloads above.
	 */
	Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext, int accountStatus);

	Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus);

	/**
	 * Both update methods receive objects whose risk fields are already filled, one for whole
	 * accounts and one for single attribute values.
	 */
	void updateAccountsRiskAttributes(List<Account> accountsAttributeValuesToUpdate);

	void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate);

	List<Catalog> findCatalogs(List<Long> appInstancesIds);

	Long getAppInstanceIDByEntityId(Long id);

	String getAttributeValueByEntityId(Long id);

	Long getAttributeIdByEntityId(Long id);

	Integer getItemRiskByEntityId(Long id);

	List<IDCEndPointAttributeValue> filterHighItemAttributeValueIds(List<IDCEndPointAttributeValue> values);

	List<Long> getEntityIdsByDataOwnerId(Long id);

	Long getDataOwnerIdByEntityId(Long id);

	List<Long> getEntityIdsByAttributeId(Long appInstanceId, Long attributeId);

	List<Catalog> findCatalogsByEntitlementIds(List<Long> entitlementIds);

	/**
	 * The parameters are two separate Integers, one for the application item kind and one for the
	 * entitlement item kind, as their order in the signature gives them.
	 */
	void setDefaultItemRisksInCatalog(Integer appRisk, Integer entRisk);

	Map<Long, Long> getAttributeMapByEntitlementIds(List<Long> entitlementIds);

	Map<Long, AccountAttributeValue> getAttributesByEntitlementIds(List<Long> entitlementIds);

	Map<Long, Long> getAppInstanceMapByEntitlementIds(List<Long> entitlementIds);

	/**
	 * Unlike the lookups above, this one keys its result by String. The second overload also takes
	 * a set of user keys to narrow the accounts further.
	 */
	Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, CertificationCreationContext context);

	Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext certCreationContext);
}
