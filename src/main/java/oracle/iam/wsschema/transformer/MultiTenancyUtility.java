package oracle.iam.wsschema.transformer;

import java.util.logging.Level;

/**
 * This class is to service methods for Multi-tenancy support
 */
public class MultiTenancyUtility {

	public static final String Tenant_GUID = "Tenant GUID";
	public static final String MT_Role_Name = "MT Role Name";
	private static final String multiTenancyParam = "oracle.multitenant.enabled";

	/**
	 * Method to identify multi-tenantcy environment
	 * 
	 * @return boolean, true when it is a multi tenant environment
	 */
	public static boolean isMultiTenancyEnv() {

		String isMTEnv = System.getProperty(multiTenancyParam);
		// The system property wins; the same-named environment variable is read only when the
		// property is unset.
		if (isMTEnv == null) {
			isMTEnv = System.getenv(multiTenancyParam);
		}

		// Only "true", in any letter case, enables it; other values count as off.
		if (isMTEnv != null && isMTEnv.equalsIgnoreCase("true")) {
			TransformerLog.LOGGER.logp(Level.INFO, "MultiTenancyUtility", "isMultiTenancyEnv", "IAM-3080004");
			return true;
		}

		TransformerLog.LOGGER.logp(Level.INFO, "MultiTenancyUtility", "isMultiTenancyEnv", "IAM-3080005");
		return false;
	}

}
