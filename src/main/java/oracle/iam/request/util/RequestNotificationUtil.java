package oracle.iam.request.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;

/**
 * The notices of the request service: who is told of a new request and of a request's status
 * change. The notification service is not part of the server yet, so each notice goes to the
 * request log, with its event and recipients.
 */
public final class RequestNotificationUtil {

    private RequestNotificationUtil() {
    }

    /** The requester and the beneficiaries learn of a new request. */
    public static void sendNotificationsForRequestCreation(Request request) {
        notify("RequestCreation", request, null);
    }

    /** The requester and the beneficiaries learn of the request's new status. */
    public static void sendStatusChangeNotification(String status, Request request, String oldStatus) {
        notify("RequestStatusChange", request, oldStatus + " -> " + status);
    }

    private static void notify(String event, Request request, String detail) {
        List<String> recipients = new ArrayList<String>();
        recipients.add(request.getRequesterKey());
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                recipients.add(beneficiary.getBeneficiaryKey());
            }
        }
        RequestLogger.LOGGER.log(Level.FINE, "{0} {1} {2}: users {3}",
                                 new Object[] { event, request.getRequestID(), detail == null ? "" : detail, recipients });
    }
}
