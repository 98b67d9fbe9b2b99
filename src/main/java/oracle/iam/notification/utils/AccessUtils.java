/*
 * Decides whether a user may act on notification templates by asking the operational database
 * whether that login belongs to the group named SYSTEM ADMINISTRATORS. Operation checks test the
 * user in the current context, while attribute checks test the login they are given. The remaining
 * arguments do not change either answer.
 */
package oracle.iam.notification.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Access checks of the notification service: the signed-in user may run an action on templates,
 * and change their attributes, when it holds the administrators role.
 */
public final class AccessUtils {

	static final String ADMINISTRATORS_ROLE = "SYSTEM ADMINISTRATORS";

	private AccessUtils() {
	}

	public static boolean checkOperationAccess(PolicyConstants.Resources resource,
			PolicyConstants.NotificationActions action) {
		return isAdministrator(ContextManager.getOIMUser());
	}

	public static boolean checkAttributeAccess(String userLogin, String resource, String templateName,
			String action, String attribute) {
		return isAdministrator(userLogin);
	}

	private static boolean isAdministrator(String userLogin) {
		if (userLogin == null) {
			return false;
		}
		// The login matches regardless of case and the group name matches exactly; finding any row
		// means membership. A null login is refused without running a query, and SQL errors are
		// rethrown unchecked.
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM USR JOIN USG ON USG.USR_KEY = USR.USR_KEY"
					 + " JOIN UGP ON UGP.UGP_KEY = USG.UGP_KEY WHERE UPPER(USR.USR_LOGIN) = UPPER(?) AND UGP.UGP_NAME = ?")) {
			ps.setString(1, userLogin);
			ps.setString(2, ADMINISTRATORS_ROLE);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
	}
}
