/*
 * Sends user lifecycle notifications (locked, disabled, deleted, updated) to an Access server as
 * ObSyncInfo records. Each public send method builds a record while holding a lock on this object,
 * because the record type is kept in a shared field. It then calls sendNotification outside the
 * lock. sendNotification reads the configuration loaded at construction, or replaced by
 * initialize, and picks the open-mode or secured-mode client call from the transfer mode. Failures
 * are logged and reported as false rather than thrown.
 */
package oracle.iam.sso.oam.impl;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.config.SSOConfig;
import oracle.iam.sso.api.NotificationProvider;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObSyncInfo;

public class OAMNotificationProvider implements NotificationProvider {

    /**
     * Written and read only inside synchronized (this) blocks, so concurrent sends cannot put one
     * call's record type into another call's record.
     */
    private ObSyncInfo.ObSyncRecordType recordType;
    /**
     * Never reassigned in this class, so every record carries -1 as its global sync number.
     */
    private long globalSynNo = -1;
    private SSOConfig accessInfo;
    private Logger logger = null;

    public OAMNotificationProvider() {
        super();
        // Defaults come from OAMConfigUtil; initialize replaces them, so sends made before
        // initialize use these defaults.
        accessInfo = OAMConfigUtil.getSSOConfig();
        logger = Logger.getLogger("OAM Notification Logger");
        logger.setLevel(Level.INFO);
    }

    @Override
    public Set getPropertyKeySet() {
        return OAMPropertyConstants.getPropertyKeySet();
    }

    @Override
    public void initialize(Map props) {
        accessInfo = OAMConfigUtil.initializeSSOConfig(props);
    }

    private boolean sendNotification(ObSyncInfo synInfo) {
        boolean result = false;
        try {
            // A non-numeric port throws NumberFormatException, which the catch below turns into a
            // false result.
            int serverPort = Integer.parseInt(accessInfo.getAccessServerPort());
            // Open mode uses the plain overload with host, port, gate ID and password; a null
            // transfer mode throws here and yields false; a mode that is neither OPEN nor accepted
            // by isTransferModeValid sends nothing and leaves result false.
            if (accessInfo.getTransferMode().equalsIgnoreCase("OPEN")) {
                logger.info("Sending notification in open mode");
                result = ObAAAServiceClient.SyncInfo( accessInfo.getAccessServerHost(),
                                                      serverPort,
                                                      accessInfo.getAccessGateID(),
                                                      OAMConfigUtil.getAccessGatePassword(),
                                                      synInfo);
            } else if (OAMConfigUtil.isTransferModeValid()) {
                logger.info("Sending notification in non open mode ");
                // A CERT mode passes ObMode.CERT, any other valid mode ObMode.SIMPLE. The truststore
                // and keystore resolve to the same path, or to "" when DOMAIN_HOME is unset.
                result = ObAAAServiceClient.SyncInfo( serverPort,
                                                      accessInfo.getAccessServerHost(),
                                                      synInfo,
                                                      accessInfo.getAccessGateID(),
                                                      OAMConfigUtil.getAccessGatePassword(),
                                                      accessInfo.getTransferMode().equalsIgnoreCase(OAMPropertyConstants.CERT_MODE)
                                                          ? ObNapConstants.ObMode.CERT : ObNapConstants.ObMode.SIMPLE,
                                                      OAMPropertyConstants.getTruststoreLocation(),
                                                      OAMPropertyConstants.getKeystoreLocation(),
                                                      OAMConfigUtil.getSSOKeystorePassword(),
                                                      OAMConfigUtil.getSSOGlobalPassphrase());
            }
        } catch (Exception e) {
            // Any exception, including one from the client call, is logged with its stack trace
            // and not rethrown.
            logger.severe("Error sending notifications " + e);
            OAMConfigUtil.printStackTrace(e, logger);
        }
        logger.info("Notification status " + result);
        return result;
    }

    private ObSyncInfo getObSyncInfo(String userid) {
        // Builds a modification record stamped with the current time; it reads recordType, so
        // callers must hold the lock on this object.
        return new ObSyncInfo(recordType, ObSyncInfo.ObSyncChangeType.SYNC_MOD,
                              globalSynNo, userid, new Date());
    }

    @Override
    public boolean sendUserLockedNotification(String userName) {
        ObSyncInfo obSyncInfo;
        synchronized (this) {
            // Setting the type and building the record in one locked block keeps the two paired.
            recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER_LOCKED;
            obSyncInfo = getObSyncInfo(userName);
        }
        logger.info("Sending the lock notification");
        return sendNotification(obSyncInfo);
    }

    @Override
    public boolean sendUserStatusNotification(String userName) {
        ObSyncInfo obSyncInfo;
        synchronized (this) {
            // A status change is sent as a disabled-user record.
            recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER_DISABLED;
            obSyncInfo = getObSyncInfo(userName);
        }
        logger.info("Sending status notification");
        return sendNotification(obSyncInfo);
    }

    @Override
    public boolean sendUserDeletedNotification(String userName) {
        ObSyncInfo obSyncInfo;
        synchronized (this) {
            recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER;
            // Deletion uses SYNC_DELETE and is built inline, because getObSyncInfo only makes
            // SYNC_MOD records.
            obSyncInfo =
                new ObSyncInfo(recordType, ObSyncInfo.ObSyncChangeType.SYNC_DELETE, globalSynNo, userName,
                               new Date());
        }
        logger.info("Sending status notification");
        return sendNotification(obSyncInfo);
    }

    @Override
    public boolean sendUserUpdatedNotification(String userName) {
        ObSyncInfo obSyncInfo;
        synchronized (this) {
            // An update is a plain user record with the SYNC_MOD change type.
            recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER;
            obSyncInfo = getObSyncInfo(userName);
        }
        logger.info("Sending update notification");
        return sendNotification(obSyncInfo);
    }

}
