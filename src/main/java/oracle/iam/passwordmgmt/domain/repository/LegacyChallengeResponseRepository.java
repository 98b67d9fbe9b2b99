/*
 * Supplies challenge questions as Challenge objects whose answer is null. The default questions
 * are read by SQL as every value of the lookup named by QUESTIONS_LOOKUP, in LKV_KEY order, kept
 * in that order by a LinkedHashSet. A user's questions come from resolving the login to a key
 * through DBUserRepository and asking the entity manager's User entity for its stored
 * question-to-answer map, of which only the questions are kept. SQL errors and a FAILURE status
 * from that capability both surface as ChallengeResponseRepositoryException.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;

/**
 * Challenge questions: the system's are the values of lookup Lookup.WebClient.Questions; a user's
 * are read through the User entity's RetrieveChallengeResponse capability.
 */
public class LegacyChallengeResponseRepository implements ChallengeResponseRepository {

    public static final String QUESTIONS_LOOKUP = "Lookup.WebClient.Questions";

    @Override
    public Set<Challenge> getDefaultChallenges() {
        // The lookup is matched by its type string key; ordering by LKV_KEY fixes the order the
        // questions are shown in.
        return read("SELECT LKV_ENCODED FROM LKV JOIN LKU ON LKU.LKU_KEY = LKV.LKU_KEY WHERE LKU_TYPE_STRING_KEY = ? ORDER BY LKV_KEY",
                QUESTIONS_LOOKUP);
    }

    @Override
    public Set<Challenge> getChallengesForLoggedInUser() {
        // Uses the login of the signed-in user taken from the request context.
        return getChallengesForUser(ContextManager.getOIMUser());
    }

    /** The questions (without answers) that the user of the login has answered, as the User entity's store keeps them. */
    @Override
    public Set<Challenge> getChallengesForUser(String userLogin) {
        Set<Challenge> challenges = new LinkedHashSet<Challenge>();
        UserInfo user = new DBUserRepository().getUserInfo(userLogin);
        // An unknown login yields an empty set, not an exception.
        if (user != null) {
            DataProviderRetrieveChallengeResponseResult answers = Platform.getService(EntityManager.class)
                    .getEntityCapability("User", RetrieveChallengeResponse.class).getChallengeValuesForUser(user.getUserKey());
            // A FAILURE status becomes an exception carrying the provider's error text and its
            // cause.
            if (answers.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ChallengeResponseRepositoryException(answers.getError(), answers.getCause());
            }
            // Only the map's keys, the questions, are used; the answers never leave this method.
            for (String question : answers.getChallengeQuesAnsMap().keySet()) {
                challenges.add(new Challenge(question, null));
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
            // Unlike the other repositories here, SQL errors become
            // ChallengeResponseRepositoryException, a SuperRuntimeException subtype, so callers
            // can catch them apart.
            throw new ChallengeResponseRepositoryException(e.getMessage(), e);
        }
        return challenges;
    }
}
