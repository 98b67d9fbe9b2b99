/*
 * Stand-in for the entity manager's data-provider SPI: the capability of reading a user's challenge questions and answers.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface RetrieveChallengeResponse {

    DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id);
}
