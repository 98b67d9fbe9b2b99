/*
 * Declares account reads by users, by users and application instances, by an attribute value on an
 * endpoint, and by entitlements within one application instance, plus one write of a list of
 * accounts' risk columns; every read takes a CertificationCreationContext.
 */
package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Account;

/** Reads accounts (OIU) and writes their risk columns. */
public interface AccountDao {

	List<Account> getAccountsByUserIds(List<Long> userIds, CertificationCreationContext context);

	List<Account> getAccountsByUserIdsJDBC(List<Long> userIds, int accountStatus, CertificationCreationContext context);

	List<Account> getAccountsByUserIdsAndAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, CertificationCreationContext context, int accountStatus);

	List<Account> getAccountsByUserIdsAndAppInstanceIdsJDBC(List<Long> userIds, List<Long> appInstanceIds, CertificationCreationContext context, int accountStatus);

	List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context);

	void updateAccountsRiskAttributes(List<Account> accounts);

	Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds, Long appInstanceId, int accountStatus, CertificationCreationContext context);

	/**
	 * Same parameters as the other getAccountsMap overload, with a set of user ids added before
	 * the context; both return account lists grouped under String keys.
	 */
	Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds, Long appInstanceId, int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext context);
}
