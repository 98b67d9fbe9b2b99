package oracle.iam.identity.usermgmt.utils;

import oracle.iam.identity.utils.Utils;

import riskanalysis.RiskAnalysisServer;

/**
 * The user calls to the risk-analysis server, when the system property "RiskAnalysisIntegrated"
 * says that the server is integrated.
 */
public class OIAUtils {

	public static boolean isOIAIntegrated() {
		return Boolean.parseBoolean(Utils.getSystemProperty("RiskAnalysisIntegrated"));
	}

	public void renameUserLogin(String oldUserLogin, String newUserLogin) {
		RiskAnalysisServer.renameUser(oldUserLogin, newUserLogin);
	}
}
