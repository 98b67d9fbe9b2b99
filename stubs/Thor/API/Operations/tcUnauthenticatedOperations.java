/*
 * Stand-in for the legacy engine's API for callers not signed in: the system's challenge questions
 * are the values of lookup Lookup.WebClient.Questions (LKV rows); a user who gives their login and
 * password sets their questions and answers, kept encrypted under DBSecretKey in table PCQ.
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcUserAccountDisabledException;
import Thor.API.Exceptions.tcUserAccountInvalidException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * getSystemChallenges reads the encoded values of the question lookup in LKV_KEY order, and
 * setChallengeValuesForUser checks the login, the decrypted password and the Active status before
 * it replaces the user's PCQ rows.
 */
public class tcUnauthenticatedOperations implements tcUnauthenticatedOperationsIntf {

    public String[] getSystemChallenges() throws tcAPIException, tcInvalidLookupException {
        List<String> questions = new ArrayList<String>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT LKV_ENCODED FROM LKV JOIN LKU ON LKU.LKU_KEY = LKV.LKU_KEY"
                     + " WHERE LKU_TYPE_STRING_KEY = ? ORDER BY LKV_KEY")) {
            ps.setString(1, "Lookup.WebClient.Questions");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    questions.add(rs.getString(1));
                }
            }
        } catch (Exception e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
        if (questions.isEmpty()) {
            throw new tcInvalidLookupException("Lookup.WebClient.Questions has no values");
        }
        return questions.toArray(new String[0]);
    }

    public void setChallengeValuesForUser(String userLogin, String password, Map<String, Object> challenges)
            throws tcAPIException, tcUserAccountInvalidException, tcUserAccountDisabledException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement user = conn.prepareStatement("SELECT USR_KEY, USR_PASSWORD, USR_STATUS FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)");
             PreparedStatement delete = conn.prepareStatement("DELETE FROM PCQ WHERE USR_KEY = ?");
             PreparedStatement insert = conn.prepareStatement("INSERT INTO PCQ (USR_KEY, PCQ_QUESTION, PCQ_ANSWER) VALUES (?, ?, ?)")) {
            user.setString(1, userLogin);
            long key;
            try (ResultSet rs = user.executeQuery()) {
                if (!rs.next() || rs.getString(2) == null
                        || !password.equals(new String(CryptoUtil.getDecryptedPassword(rs.getString(2), null)))) {
                    throw new tcUserAccountInvalidException("No user " + userLogin + " with that password");
                }
                if (!"Active".equals(rs.getString(3))) {
                    throw new tcUserAccountDisabledException("User " + userLogin + " is " + rs.getString(3));
                }
                key = rs.getLong(1);
            }
            delete.setLong(1, key);
            delete.executeUpdate();
            // Any number of entries is stored, and none is checked against the system questions,
            // so neither tcNumberOfChallengesMismatchException nor tcInvalidQuestionException is
            // ever thrown here, whereas the engine's API rejects a wrong count or an unknown
            // question with them.
            for (Map.Entry<String, Object> qa : challenges.entrySet()) {
                insert.setLong(1, key);
                insert.setString(2, CryptoUtil.encrypt(qa.getKey(), "DBSecretKey", "UTF-8"));
                insert.setString(3, CryptoUtil.encrypt(String.valueOf(qa.getValue()), "DBSecretKey", "UTF-8"));
                insert.executeUpdate();
            }
        } catch (tcUserAccountInvalidException | tcUserAccountDisabledException e) {
            throw e;
        } catch (Exception e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }
}
