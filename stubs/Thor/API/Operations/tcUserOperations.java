/*
 * Stand-in for the legacy engine's user API: keeps the signed-in user's challenge questions and
 * answers, both encrypted under DBSecretKey, as rows of table PCQ (the rows that the user data
 * provider reads back); finds users (USR rows) by login. It keeps no users' objects or groups.
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class tcUserOperations implements tcUserOperationsIntf {

    public tcResultSet getAvailableObjects(long[] userKeys, Map<String, String> filter) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no users' objects", "getAvailableObjects");
    }

    public tcResultSet findAllUsers(Map filter) throws tcAPIException {
        if (filter.size() != 1 || filter.get("Users.User ID") == null) {
            throw new tcAPIException("Users are found by Users.User ID", "Users are found by Users.User ID");
        }
        return ResultRows.query(new String[] { "Users.Key", "Users.User ID" },
            "SELECT USR_KEY, USR_LOGIN FROM USR WHERE USR_LOGIN = ?", filter.get("Users.User ID"));
    }

    public tcResultSet getObjects(long userKey) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no users' objects", "getObjects");
    }

    public tcResultSet getGroups(long userKey) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no users' groups", "getGroups");
    }

    /** Replaces the signed-in user's questions and answers with the given ones. */
    public void setChallengeValuesForSelf(Map<String, Object> questionsAndAnswers) throws tcAPIException {
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement delete = conn.prepareStatement("DELETE FROM PCQ WHERE USR_KEY = ?");
             PreparedStatement insert = conn.prepareStatement("INSERT INTO PCQ (USR_KEY, PCQ_QUESTION, PCQ_ANSWER) VALUES (?, ?, ?)")) {
            delete.setLong(1, Long.parseLong(userKey));
            delete.executeUpdate();
            for (Map.Entry<String, Object> qa : questionsAndAnswers.entrySet()) {
                insert.setLong(1, Long.parseLong(userKey));
                insert.setString(2, CryptoUtil.encrypt(qa.getKey(), "DBSecretKey", "UTF-8"));
                insert.setString(3, CryptoUtil.encrypt(String.valueOf(qa.getValue()), "DBSecretKey", "UTF-8"));
                insert.executeUpdate();
            }
        } catch (Exception e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }
}
