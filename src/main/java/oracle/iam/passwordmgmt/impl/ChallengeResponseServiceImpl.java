/*
 * Serves challenge questions and stores a user's answers to them. Reads go through a
 * ChallengeResponseRepository, by default LegacyChallengeResponseRepository. Each returned
 * Challenge then gets its display value set from its resource bundle key by a Localizer, by
 * default LegacyLocalizer. Either default can be replaced through its setter. Writes turn the
 * challenges into an id-to-response map and pass it to the AuthenticatedSelfService looked up from
 * Platform on each call.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.domain.repository.ChallengeResponseRepository;
import oracle.iam.passwordmgmt.domain.repository.ChallengeResponseRepositoryException;
import oracle.iam.passwordmgmt.domain.repository.LegacyChallengeResponseRepository;
import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

public class ChallengeResponseServiceImpl implements ChallengeResponseService {

    private ChallengeResponseRepository challengeResponseRepository = new LegacyChallengeResponseRepository();

    private Localizer localizer = new LegacyLocalizer();

    @Override
    public Set<Challenge> getChallenges(Locale locale)
            throws ChallengeResponseException {
        try {
            Set<Challenge> challenges = challengeResponseRepository
                    .getDefaultChallenges();
            return localizeChallenges(challenges, locale);
        } catch (ChallengeResponseRepositoryException e) {
            ChallengeResponseException cre = new ChallengeResponseException(
                    LRB.DEFAULT.getString("IAM-3053068"));
            cre.setErrorCode("IAM-3053068");
            throw cre;
        }
    }

    /**
     * Sets each display value in place and returns the same set it was given. With
     * LegacyLocalizer, a key found in neither the custom nor the default bundle throws
     * MissingResourceException.
     */
    private Set<Challenge> localizeChallenges(Set<Challenge> challenges,
            Locale locale) {

        for (Challenge challenge : challenges) {
            challenge.setDisplayValue(localizer.localize(challenge
                    .getResourceBundleKey(), locale));
        }

        return challenges;
    }

    @Override
    public void setChallengeResponsesForLoggedInUser(Set<Challenge> challenges)
            throws ChallengeResponseException {
        AuthenticatedSelfService authenticatedSelfService = getAuthenticatedSelfService();

        Map<String, Object> challengeResponseMap = new HashMap<String, Object>();
        for (Challenge challenge : challenges) {
            // Challenges with a null response are left out. For example, three challenges with one
            // unanswered send a map of two entries. Two challenges sharing an id keep whichever
            // response is put last.
            if (challenge.getResponse() != null) {
                challengeResponseMap.put(challenge.getId(), challenge
                        .getResponse());
            }
        }

        try {
            authenticatedSelfService.setChallengeValues(challengeResponseMap);
        } catch (AuthSelfServiceException e) {
            throw new ChallengeResponseException(e);
        }
    }

    /**
     * Protected, so a subclass can override it to supply a different service instance.
     */
    protected AuthenticatedSelfService getAuthenticatedSelfService() {
        return Platform.getService(AuthenticatedSelfService.class);
    }

    public void setChallengeResponseRepository(
            ChallengeResponseRepository challengeResponseRepository) {
        this.challengeResponseRepository = challengeResponseRepository;
    }

    public void setLocalizer(Localizer localizer) {
        this.localizer = localizer;
    }

    @Override
    public Set<Challenge> getChallengesForLoggedInUser(Locale locale)
            throws ChallengeResponseException {
        return localizeChallenges(challengeResponseRepository
                .getChallengesForLoggedInUser(), locale);
    }

    @Override
    public Set<Challenge> getChallengesForUser(String userName, Locale locale)
            throws ChallengeResponseException {
        return localizeChallenges(challengeResponseRepository
                .getChallengesForUser(userName), locale);
    }

}
