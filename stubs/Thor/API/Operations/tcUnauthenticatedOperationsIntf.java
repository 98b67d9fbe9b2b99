/*
 * Stand-in for the legacy engine's API for callers not signed in, as far as the self service calls it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidQuestionException;
import Thor.API.Exceptions.tcNumberOfChallengesMismatchException;
import Thor.API.Exceptions.tcUserAccountDisabledException;
import Thor.API.Exceptions.tcUserAccountInvalidException;

public interface tcUnauthenticatedOperationsIntf {

    String[] getSystemChallenges() throws tcAPIException, tcInvalidLookupException;

    void setChallengeValuesForUser(String userLogin, String password, Map<String, Object> challenges)
            throws tcAPIException, tcUserAccountInvalidException, tcUserAccountDisabledException,
            tcNumberOfChallengesMismatchException, tcInvalidQuestionException;
}
