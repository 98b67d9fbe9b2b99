/*
 * Stand-in for the entity manager's data-provider SPI: the result of reading a user's challenge questions and answers.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

public class DataProviderRetrieveChallengeResponseResult extends DataProviderResult {

    private Map<String, Object> challengeValues;

    public DataProviderRetrieveChallengeResponseResult(Status status, Map<String, Object> challengeValues) {
        super(status);
        this.challengeValues = challengeValues;
    }

    public DataProviderRetrieveChallengeResponseResult(Status status, Throwable cause) {
        super(status);
        setCause(cause);
    }

    public Map<String, Object> getChallengeQuesAnsMap() {
        return challengeValues;
    }
}
