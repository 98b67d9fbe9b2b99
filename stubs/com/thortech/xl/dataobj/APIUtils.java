/*
 * Stand-in for the legacy engine's API helpers, as the access policy handlers call them: system
 * properties (PTY), forms (SDK) and their fields (SDC, field properties SDP), an account's resource,
 * its tasks (MIL), the signed-in user, and the request of the calling context.
 */
package com.thortech.xl.dataobj;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import Thor.API.Exceptions.tcAPIException;

import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;

public final class APIUtils {

    private APIUtils() {
    }

    /** The value of the system property, or the default when it is not set. */
    public static String getPTYProperty(tcDataBase db, String keyword, String defaultValue) throws tcAPIException {
        String value = first(db, "SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = ?", keyword);
        return value == null ? defaultValue : value;
    }

    /** The key of the form of that name, or null. */
    public static String getFormKeyFromName(tcDataBase db, String formName) throws tcAPIException {
        return first(db, "SELECT SDK_KEY FROM SDK WHERE SDK_NAME = ?", formName);
    }

    /** Whether a field of the form has the property Entitlement set to true. */
    public static boolean hasEntitlementField(tcDataBase db, String sdkKey) throws tcAPIException {
        return first(db, "SELECT SDC.SDC_KEY FROM SDC JOIN SDP ON SDP.SDC_KEY = SDC.SDC_KEY WHERE SDC.SDK_KEY = ?"
            + " AND SDP.SDP_PROPERTY_NAME = 'Entitlement' AND LOWER(SDP.SDP_PROPERTY_VALUE) = 'true'", Long.valueOf(sdkKey)) != null;
    }

    /** The name of the form's IT resource field, or "" when it has none. */
    public static String getITResourceFieldOnForm(tcDataBase db, long sdkKey) throws tcAPIException {
        String name = first(db, "SELECT SDC_NAME FROM SDC WHERE SDK_KEY = ? AND SDC_FIELD_TYPE = 'ITResourceLookupField'", sdkKey);
        return name == null ? "" : name;
    }

    /** Whether the account (process instance) is of a resource whose form names no IT resource: no target to reach. */
    public static boolean isDisconnectedResource(tcDataBase db, String orcKey) throws tcAPIException {
        return first(db, "SELECT SDC.SDC_KEY FROM OIU JOIN APP_INSTANCE A ON A.OBJ_KEY = OIU.OBJ_KEY JOIN SDC ON SDC.SDK_KEY = A.SDK_KEY"
            + " WHERE OIU.ORC_KEY = ? AND SDC.SDC_FIELD_TYPE = 'ITResourceLookupField'", Long.valueOf(orcKey)) == null;
    }

    /** The task that removes a row of the child form: the task named after the form, "<form> Deleted", or null. */
    public static String getMilKeyOfRevokeEntTask(tcDataBase db, Long sdkKey) throws tcAPIException {
        return first(db, "SELECT MIL.MIL_KEY FROM MIL JOIN SDK ON MIL.MIL_NAME = SDK.SDK_NAME || ' Deleted' WHERE SDK.SDK_KEY = ?", sdkKey);
    }

    /** The key of the signed-in user. */
    public static String getLoggedInUser(tcDataBase db) {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    /** Hands the entity that the orchestration made (its target's id) to the request of the calling context, if any. */
    @SuppressWarnings("unchecked")
    public static void updateOrchestrationParamForRequestStatus(long processId, Orchestration orchestration) {
        Object requestData = ContextManager.getValue("requestData");
        if (requestData instanceof Map) {
            ((Map<String, Serializable>) requestData).put("entityId", new ContextAwareString(orchestration.getTarget().getEntityId()));
        }
    }

    private static String first(tcDataBase db, String sql, Object value) throws tcAPIException {
        try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage());
        }
    }
}
