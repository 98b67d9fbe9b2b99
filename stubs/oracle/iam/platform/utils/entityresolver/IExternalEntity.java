/*
 * Stand-in for the platform's entity resolver: an entity of another service, by its attributes.
 */
package oracle.iam.platform.utils.entityresolver;

public interface IExternalEntity {

    enum Attribute {
        APP_INSTANCE_NAME, ENTITLEMENT_NAME
    }

    String resolve(Attribute attribute);
}
