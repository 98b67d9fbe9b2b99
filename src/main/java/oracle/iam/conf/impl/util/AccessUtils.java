package oracle.iam.conf.impl.util;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;

/**
 * Access checks of the system configuration service.
 */
public final class AccessUtils {

	private AccessUtils() {
	}

	/** Whether the user of the key may run the action on the resource: it may when it holds the administrators role. */
	public static boolean checkOperationAccess(String userKey, PolicyConstants.Resources resource,
			PolicyConstants.SystemPropertiesActions action) {
		return AuthorizationServiceUtil.subjectHasSysAdminRole(userKey);
	}
}
