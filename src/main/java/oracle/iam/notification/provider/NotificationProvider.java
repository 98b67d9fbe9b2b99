package oracle.iam.notification.provider;

import oracle.iam.notification.exception.NotificationProviderException;

/**
 * A way of sending notifications (extension point of this name; a plug-in's "name" is the
 * provider's name).
 */
public interface NotificationProvider {

    String getName();

    boolean isEnabled();

    void sendNotification(EmailPayload payload) throws NotificationProviderException;
}
