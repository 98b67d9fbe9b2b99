package oracle.iam.passwordmgmt.domain.history;

import java.sql.Timestamp;

/**
 * A password that a user had: its hash and when it was set.
 */
public class PasswordHistoryEntry {

    private final String userKey;
    private final String passwordHash;
    private final Timestamp createDate;

    public PasswordHistoryEntry(String userKey, String passwordHash, Timestamp createDate) {
        this.userKey = userKey;
        this.passwordHash = passwordHash;
        this.createDate = createDate;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }
}
