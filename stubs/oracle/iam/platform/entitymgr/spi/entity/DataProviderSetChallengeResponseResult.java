/*
 * Stand-in for the entity manager's data-provider SPI: the result of setting a user's challenge questions and answers.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderSetChallengeResponseResult extends DataProviderResult {

    public DataProviderSetChallengeResponseResult(Status status) {
        super(status);
    }

    public DataProviderSetChallengeResponseResult(Status status, Throwable cause) {
        super(status);
        setCause(cause);
    }
}
