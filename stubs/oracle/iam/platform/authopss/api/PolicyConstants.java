/*
 * Stand-in for the authorization service's constants: the resources that policies guard.
 */
package oracle.iam.platform.authopss.api;

public interface PolicyConstants {

    enum Resources {
        USER, ROLE, APPLICATION_INSTANCE, IT_RESOURCE_ENTITLEMENT
    }
}
