/*
 * Stand-in for the legacy engine's user API, as far as the user and self services and the SoD transformation call it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.tcResultSet;

public interface tcUserOperationsIntf {

    tcResultSet getAvailableObjects(long[] userKeys, Map<String, String> filter) throws tcAPIException;

    /** The users ("Users.Key", "Users.User ID") whose "Users.User ID" is the filter's. */
    tcResultSet findAllUsers(Map filter) throws tcAPIException;

    tcResultSet getObjects(long userKey) throws tcAPIException, tcUserNotFoundException;

    tcResultSet getGroups(long userKey) throws tcAPIException, tcUserNotFoundException, tcGroupNotFoundException;

    void setChallengeValuesForSelf(Map<String, Object> questionsAndAnswers) throws tcAPIException;
}
