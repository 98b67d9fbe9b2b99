package oracle.iam.oimcommon.vo;

import oracle.iam.certification.vo.RiskConfiguration;

/** What a risk run works with: its configuration, which accounts it scans and its stop watches. */
public class RiskContext {

	/** All accounts of the users, or only those provisioned or enabled. */
	public enum AccountScanScope {
		ALL_ACCOUNTS, ACTIVE_ACCOUNTS
	}

	private RiskConfiguration riskConfiguration;
	private AccountScanScope accountScanScope = AccountScanScope.ALL_ACCOUNTS;
	private final MTSRMStopWatches stopWatches = new MTSRMStopWatches();

	public RiskConfiguration getRiskConfiguration() {
		return riskConfiguration;
	}

	public void setRiskConfiguration(RiskConfiguration riskConfiguration) {
		this.riskConfiguration = riskConfiguration;
	}

	public AccountScanScope getAccountScanScope() {
		return accountScanScope;
	}

	public void setAccountScanScope(AccountScanScope accountScanScope) {
		this.accountScanScope = accountScanScope;
	}

	public MTSRMStopWatches getMTSRMStopWatches() {
		return stopWatches;
	}
}
