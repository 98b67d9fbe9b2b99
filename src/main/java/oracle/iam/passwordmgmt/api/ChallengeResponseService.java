/*
 * Declares how challenge questions are read in a locale, for the system, the signed-in user or a
 * named user, and how the signed-in user's answers are stored.
 */
package oracle.iam.passwordmgmt.api;

import java.util.Locale;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.vo.Challenge;

/**
 * Challenge questions: the system's, a user's, and the signed-in user's answers.
 */
public interface ChallengeResponseService {

    Set<Challenge> getChallenges(Locale locale) throws ChallengeResponseException;

    /**
     * No user is passed here, so whose answers these are must come from the caller's session.
     */
    void setChallengeResponsesForLoggedInUser(Set<Challenge> challenges) throws ChallengeResponseException;

    Set<Challenge> getChallengesForLoggedInUser(Locale locale) throws ChallengeResponseException;

    Set<Challenge> getChallengesForUser(String userName, Locale locale) throws ChallengeResponseException;
}
