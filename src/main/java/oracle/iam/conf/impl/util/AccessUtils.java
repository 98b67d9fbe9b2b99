package oracle.iam.conf.impl.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Access checks of the system configuration service.
 */
public final class AccessUtils {

	static final String ADMINISTRATORS_ROLE = "SYSTEM ADMINISTRATORS";

	private AccessUtils() {
	}

	/** Whether the user of the key may run the action on the resource: it may when it holds the administrators role. */
	public static boolean checkOperationAccess(String userKey, PolicyConstants.Resources resource,
			PolicyConstants.SystemPropertiesActions action) {
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement(
					 "SELECT 1 FROM USG JOIN UGP ON UGP.UGP_KEY = USG.UGP_KEY WHERE USG.USR_KEY = ? AND UGP.UGP_NAME = ?")) {
			ps.setLong(1, Long.parseLong(userKey));
			ps.setString(2, ADMINISTRATORS_ROLE);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
	}
}
