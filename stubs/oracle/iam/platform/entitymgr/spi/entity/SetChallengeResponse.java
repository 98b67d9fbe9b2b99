/*
 * Stand-in for the entity manager's data-provider SPI: the capability of setting a user's challenge questions and answers.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

public interface SetChallengeResponse {

    DataProviderSetChallengeResponseResult setChallengeValues(String id, Map<String, Object> challengeValues);
}
