package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Challenge questions of the legacy tables: the system's are the values of lookup
 * Lookup.WebClient.Questions, a user's (without answers) the rows of PCQ, encrypted under DBSecretKey.
 */
public class LegacyChallengeResponseRepository implements ChallengeResponseRepository {

    public static final String QUESTIONS_LOOKUP = "Lookup.WebClient.Questions";

    @Override
    public Set<Challenge> getDefaultChallenges() {
        return read("SELECT LKV_ENCODED FROM LKV JOIN LKU ON LKU.LKU_KEY = LKV.LKU_KEY WHERE LKU_TYPE_STRING_KEY = ? ORDER BY LKV_KEY",
                QUESTIONS_LOOKUP);
    }

    @Override
    public Set<Challenge> getChallengesForLoggedInUser() {
        return getChallengesForUser(ContextManager.getOIMUser());
    }

    @Override
    public Set<Challenge> getChallengesForUser(String userLogin) {
        Set<Challenge> challenges = new LinkedHashSet<Challenge>();
        for (Challenge encrypted : read("SELECT PCQ_QUESTION FROM PCQ JOIN USR ON USR.USR_KEY = PCQ.USR_KEY WHERE UPPER(USR_LOGIN) = UPPER(?) ORDER BY PCQ_KEY",
                userLogin)) {
            try {
                challenges.add(new Challenge(CryptoUtil.decrypt(encrypted.getId(), "DBSecretKey", "UTF-8"), null));
            } catch (Exception e) {
                throw new ChallengeResponseRepositoryException(e.getMessage(), e);
            }
        }
        return challenges;
    }

    private static Set<Challenge> read(String sql, String value) {
        Set<Challenge> challenges = new LinkedHashSet<Challenge>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    challenges.add(new Challenge(rs.getString(1), null));
                }
            }
        } catch (SQLException e) {
            throw new ChallengeResponseRepositoryException(e.getMessage(), e);
        }
        return challenges;
    }
}
