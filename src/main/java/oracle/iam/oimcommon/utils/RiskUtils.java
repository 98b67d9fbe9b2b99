package oracle.iam.oimcommon.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractRiskAwareEntity;

/**
 * The risk rules of role grants, accounts and entitlement assignments: the item risk is the risk
 * of the item's catalog entry (else the configuration's default), the provisioning-method risk
 * that of the method, the last-certification risk that of the last decision (or of none).
 */
public final class RiskUtils {

	private RiskUtils() {
	}

	/** The number of a provisioning method's text (see RiskConstants.PROV_METHODS); none for none or another text. */
	public static Integer provMethToInteger(String method) {
		for (int i = 0; method != null && i < RiskConstants.PROV_METHODS.length; i++) {
			if (RiskConstants.PROV_METHODS[i].equalsIgnoreCase(method)) {
				return i + 1;
			}
		}
		return null;
	}

	/** The keys of the roles granted to the users, each once. */
	public static List<Long> findAllRoleIds(List<User> users) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (User user : users) {
			for (RoleGrant grant : user.getRoleGrants()) {
				ids.add(grant.getRoleId());
			}
		}
		return new ArrayList<Long>(ids);
	}

	public static void setRoleGrantRisks(List<User> users, List<Catalog> roleCatalogs, RiskConfiguration config) {
		Map<String, Integer> risks = itemRisks(roleCatalogs);
		for (User user : users) {
			for (RoleGrant grant : user.getRoleGrants()) {
				grant.setItemRisk(itemRisk(risks, grant.getRoleId(), config.getDefaultRoleRiskLevel()));
				grant.setProvisioningMethodRisk(config.getProvisioningMethodRiskLevel(grant.getProvisioningMethod()));
			}
		}
	}

	public static void setAccountRisks(List<User> users, List<Catalog> appInstanceCatalogs, RiskConfiguration config) {
		Map<String, Integer> risks = itemRisks(appInstanceCatalogs);
		for (Account account : accounts(users)) {
			account.setItemRisk(itemRisk(risks, account.getAppInstanceId(), config.getDefaultApplicationInstanceRiskLevel()));
			account.setProvisioningMethodRisk(config.getProvisioningMethodRiskLevel(account.getProvisioningMethod()));
		}
	}

	/** An assignment's item risk is that of its entitlement's catalog entry, which the account service set, else the default. */
	public static void setEntitlementAssignmentRisks(List<User> users, RiskConfiguration config) {
		for (AccountAttributeValue value : values(accounts(users))) {
			if (value.getCatalog() == null || value.getCatalog().getItemRisk() == null) {
				value.setItemRisk(config.getDefaultEntitlementDefinitionRiskLevel());
			}
			value.setProvisioningMethodRisk(config.getProvisioningMethodRiskLevel(value.getProvisioningMethod()));
		}
	}

	/** Each item gets the decision made last on it (role and user, account, or account and entitlement) and its risk. */
	public static void setLastCertificationDecisionsAndRisks(List<User> users, List<LastCertDecision> decisions,
			RiskConfiguration config) {
		Map<String, LastCertDecision> byItem = new HashMap<String, LastCertDecision>();
		for (LastCertDecision decision : decisions == null ? new ArrayList<LastCertDecision>() : decisions) {
			String key = decision.getRoleId() != null ? "R" + decision.getRoleId() + "@" + decision.getUserId()
					: "A" + decision.getAccountId() + "@" + decision.getAttributeValueId();
			LastCertDecision earlier = byItem.get(key);
			if (earlier == null || earlier.getSignOffDate() == null
					|| (decision.getSignOffDate() != null && decision.getSignOffDate().after(earlier.getSignOffDate()))) {
				byItem.put(key, decision);
			}
		}
		for (User user : users) {
			for (RoleGrant grant : user.getRoleGrants()) {
				Integer decision = decision(byItem.get("R" + grant.getRoleId() + "@" + grant.getUserId()));
				grant.setLastCertificationDecision(decision);
				grant.setLastCertificationRisk(config.getCertificationDecisionRiskLevel(decision));
			}
		}
		for (Account account : accounts(users)) {
			Integer decision = decision(byItem.get("A" + account.getId() + "@null"));
			account.setLastCertificationDecision(decision);
			account.setLastCertificationRisk(config.getCertificationDecisionRiskLevel(decision));
			for (AccountAttributeValue value : values(List.of(account))) {
				decision = decision(byItem.get("A" + account.getId() + "@" + value.getAttributeValueId()));
				value.setLastCertificationDecision(decision);
				value.setLastCertificationRisk(config.getCertificationDecisionRiskLevel(decision));
			}
		}
	}

	/** The users' accounts whose risks were last written before the cut-off (or never). */
	public static List<Account> findAccountsToUpdate(List<User> users, Date cutOffDate) {
		return due(accounts(users), cutOffDate);
	}

	public static List<AccountAttributeValue> findAccountsAttributeValuesToUpdate(List<Account> accounts, Date cutOffDate) {
		return due(values(accounts), cutOffDate);
	}

	public static List<RoleGrant> findRoleGrantsToUpdate(List<User> users, Date cutOffDate) {
		List<RoleGrant> grants = new ArrayList<RoleGrant>();
		for (User user : users) {
			grants.addAll(user.getRoleGrants());
		}
		return due(grants, cutOffDate);
	}

	/** The items not written since the cut-off, each stamped with the time it is written now. */
	private static <T extends AbstractRiskAwareEntity> List<T> due(List<T> items, Date cutOffDate) {
		List<T> due = new ArrayList<T>();
		Date now = new Date();
		for (T item : items) {
			if (item.getRiskUpdateDate() == null || item.getRiskUpdateDate().before(cutOffDate)) {
				item.setRiskUpdateDate(now);
				due.add(item);
			}
		}
		return due;
	}

	static List<Account> accounts(List<User> users) {
		List<Account> accounts = new ArrayList<Account>();
		for (User user : users) {
			if (user.getAccounts() != null) {
				accounts.addAll(user.getAccounts());
			}
		}
		return accounts;
	}

	static List<AccountAttributeValue> values(List<Account> accounts) {
		List<AccountAttributeValue> values = new ArrayList<AccountAttributeValue>();
		for (Account account : accounts) {
			if (account.getAttributeValues() != null) {
				values.addAll(account.getAttributeValues());
			}
		}
		return values;
	}

	private static Map<String, Integer> itemRisks(List<Catalog> catalogs) {
		Map<String, Integer> risks = new HashMap<String, Integer>();
		for (Catalog catalog : catalogs == null ? new ArrayList<Catalog>() : catalogs) {
			risks.put(catalog.getEntityKey(), catalog.getItemRisk());
		}
		return risks;
	}

	private static Integer itemRisk(Map<String, Integer> risks, Long key, Integer defaultRisk) {
		Integer risk = risks.get(String.valueOf(key));
		return risk != null ? risk : defaultRisk;
	}

	private static Integer decision(LastCertDecision decision) {
		return decision == null ? null : decision.getDecision();
	}
}
