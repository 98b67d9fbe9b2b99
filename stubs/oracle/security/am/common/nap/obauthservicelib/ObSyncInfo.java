/*
 * Stand-in for the access manager client's synchronization record: what changed (record and change
 * type) for which user, when, under which sync number.
 */
package oracle.security.am.common.nap.obauthservicelib;

import java.util.Date;

public class ObSyncInfo {

    public enum ObSyncRecordType { SYNC_USER, SYNC_USER_LOCKED, SYNC_USER_DISABLED }

    public enum ObSyncChangeType { SYNC_MOD, SYNC_DELETE }

    private final ObSyncRecordType recordType;
    private final ObSyncChangeType changeType;
    private final long syncNo;
    private final String userId;
    private final Date time;

    public ObSyncInfo(ObSyncRecordType recordType, ObSyncChangeType changeType, long syncNo, String userId, Date time) {
        this.recordType = recordType;
        this.changeType = changeType;
        this.syncNo = syncNo;
        this.userId = userId;
        this.time = time;
    }

    public ObSyncRecordType getRecordType() {
        return recordType;
    }

    public ObSyncChangeType getChangeType() {
        return changeType;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return recordType + " " + changeType + " " + syncNo + " " + userId + " " + time;
    }
}
