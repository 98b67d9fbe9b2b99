package oracle.iam.request.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;

/**
 * The notices of the request service: the requester and the beneficiaries (the users of their
 * keys) are told of a new request (event RequestCreation, template RequestCreationNotification)
 * and of a request's status change (RequestStatusChange, RequestStatusChangeNotification) through
 * the notification service. A notice that cannot be sent is logged; the request goes on.
 */
public final class RequestNotificationUtil {

    private RequestNotificationUtil() {
    }

    /** The requester and the beneficiaries learn of a new request. */
    public static void sendNotificationsForRequestCreation(Request request) {
        HashMap<String, Object> params = params(request);
        params.put("justification", request.getJustification());
        notify("RequestCreationNotification", request, params);
    }

    /** The requester and the beneficiaries learn of the request's new status, when it differs from the old. */
    public static void sendStatusChangeNotification(String status, Request request, String oldStatus) {
        if (Objects.equals(status, oldStatus)) {
            return;
        }
        HashMap<String, Object> params = params(request);
        params.put("oldStatus", oldStatus);
        params.put("status", status);
        notify("RequestStatusChangeNotification", request, params);
    }

    private static HashMap<String, Object> params(Request request) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("requestId", request.getRequestID());
        params.put("requestModelName", request.getRequestModelName());
        return params;
    }

    private static void notify(String template, Request request, HashMap<String, Object> params) {
        List<String> keys = new ArrayList<String>();
        keys.add(request.getRequesterKey());
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                if ("User".equals(beneficiary.getBeneficiaryType())) {
                    keys.add(beneficiary.getBeneficiaryKey());
                }
            }
        }
        try {
            List<String> logins = new ArrayList<String>();
            for (String key : keys) {
                Entity user = key == null ? null : Platform.getService(EntityManager.class).findEntity("User", key);
                Object login = user == null ? null : user.getAttribute("User Login");
                if (login != null && !logins.contains(login.toString())) {
                    logins.add(login.toString());
                }
            }
            if (logins.isEmpty()) {
                return;
            }
            NotificationEvent event = new NotificationEvent();
            event.setTemplateName(template);
            event.setUserIds(logins.toArray(new String[0]));
            event.setParams(params);
            Platform.getService(NotificationService.class).notify(event);
        } catch (Exception e) {
            RequestLogger.LOGGER.log(Level.WARNING, template + " of request " + request.getRequestID() + " not sent: " + e, e);
        }
    }
}
