/*
 * Stand-in for the entity manager's StaleEntityException: the entity changed since the caller read
 * it. Unchecked here, as the provider's modify declares it beside an interface method that does not.
 */
package oracle.iam.platform.entitymgr;

public class StaleEntityException extends RuntimeException {
}
