package oracle.iam.oimcommon.utils;

import java.util.List;

import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;

/**
 * The summary risks: an item's is the highest of its item, provisioning-method and
 * last-certification risks; a user's role, account and entitlement summaries the highest of those
 * items' summaries, the user's summary the highest of the three; a user has a high-risk role,
 * resource, entitlement or provisioning method when one of its items has that risk high.
 */
public class RiskAggregationHelper {

	public void calculateRisksForUsers(List<User> users, List<Exception> excs, RiskContext riskContext) {
		for (User user : users) {
			try {
				Integer roles = null, accounts = null, entitlements = null;
				boolean highRole = false, highResource = false, highEntitlement = false, highMethod = false;
				for (RoleGrant grant : user.getRoleGrants()) {
					grant.setSummaryRisk(max(max(grant.getItemRisk(), grant.getProvisioningMethodRisk()), grant.getLastCertificationRisk()));
					roles = max(roles, grant.getSummaryRisk());
					highRole |= high(grant.getItemRisk());
					highMethod |= high(grant.getProvisioningMethodRisk());
				}
				for (Account account : RiskUtils.accounts(List.of(user))) {
					account.setSummaryRisk(max(max(account.getItemRisk(), account.getProvisioningMethodRisk()), account.getLastCertificationRisk()));
					accounts = max(accounts, account.getSummaryRisk());
					highResource |= high(account.getItemRisk());
					highMethod |= high(account.getProvisioningMethodRisk());
				}
				for (AccountAttributeValue value : RiskUtils.values(RiskUtils.accounts(List.of(user)))) {
					value.setSummaryRisk(max(max(value.getItemRisk(), value.getProvisioningMethodRisk()), value.getLastCertificationRisk()));
					entitlements = max(entitlements, value.getSummaryRisk());
					highEntitlement |= high(value.getItemRisk());
					highMethod |= high(value.getProvisioningMethodRisk());
				}
				user.setRoleSummaryRisk(roles);
				user.setAccountSummaryRisk(accounts);
				user.setEntitlementSummaryRisk(entitlements);
				user.setSummaryRisk(max(max(roles, accounts), entitlements));
				user.setHasHighRiskRole(highRole);
				user.setHasHighRiskResource(highResource);
				user.setHasHighRiskEntitlement(highEntitlement);
				user.setHasHighRiskProvMeth(highMethod);
			} catch (RuntimeException e) {
				// one user's failure does not stop the others; the caller reads them in excs
				if (excs != null) {
					excs.add(e);
				}
			}
		}
	}

	private static Integer max(Integer a, Integer b) {
		return a == null ? b : b == null ? a : Integer.valueOf(Math.max(a, b));
	}

	private static boolean high(Integer risk) {
		return RiskConstants.RISK_LEVEL_HIGH.equals(risk);
	}
}
