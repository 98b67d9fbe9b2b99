package oracle.iam.passwordmgmt.domain.repository;

import java.util.Set;

import oracle.iam.passwordmgmt.vo.Challenge;

/**
 * Where challenge questions and users' answers are kept.
 */
public interface ChallengeResponseRepository {

    Set<Challenge> getDefaultChallenges();

    Set<Challenge> getChallengesForLoggedInUser();

    Set<Challenge> getChallengesForUser(String userLogin);
}
