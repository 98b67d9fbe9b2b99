package oracle.iam.identity.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Access checks of the identity services.
 */
public class AccessUtils {

	static final String ADMINISTRATORS_ROLE = "SYSTEM ADMINISTRATORS";

	/**
	 * Whether the signed-in user may run the action on the resource type: it may when it holds
	 * the administrators role.
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkOperationAccess(String loggedUser, String resource, String action) {
		if (loggedUser == null || !loggedUser.equals(ContextManager.getOIMUser())) {
			return false;
		}
		List<String> roles = (List<String>) ContextManager.getUserPreference(ContextManager.USERDETAILS.ROLES.getKey());
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = ?")) {
			ps.setString(1, ADMINISTRATORS_ROLE);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && roles != null && roles.contains(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
	}
}
