package oracle.iam.selfservice.self.selfmgmt.api;

import java.util.Map;

import oracle.iam.selfservice.exception.SetChallengeValueException;
import oracle.iam.selfservice.exception.ValidationFailedException;

/**
 * What a signed-in user does for themselves.
 */
public interface AuthenticatedSelfService {

    void setChallengeValues(Map<String, Object> quesAnsMap) throws ValidationFailedException, SetChallengeValueException;
}
