package oracle.iam.sso.api;

import java.util.Map;
import java.util.Set;

/**
 * Tells the single-sign-on server of changes to users: each send answers whether it was delivered.
 */
public interface NotificationProvider {

    Set getPropertyKeySet();

    void initialize(Map props);

    boolean sendUserLockedNotification(String userName);

    boolean sendUserStatusNotification(String userName);

    boolean sendUserDeletedNotification(String userName);

    boolean sendUserUpdatedNotification(String userName);
}
