/*
 * Stand-in for the platform's entity resolver: finds an entity of another service by its key.
 */
package oracle.iam.platform.utils.entityresolver;

public interface IExternalEntityResolver {

    /** The entity with the key; null when there is none. */
    IExternalEntity getExternalEntity(String entityId);
}
