/*
 * Stand-in for the authorization service's constants: the resources that policies guard.
 */
package oracle.iam.platform.authopss.api;

public interface PolicyConstants {

    enum Resources {
        USER, ROLE, APPLICATION_INSTANCE, IT_RESOURCE_ENTITLEMENT, SYSTEM_PROPERTIES
    }

    enum SystemPropertiesActions {
        CREATE, MODIFY, DELETE;

        public String getId() {
            return name();
        }
    }

    enum IdentityAttributeConfigurationActions {
        CREATE_ATTRIBUTE, UPDATE_ATTRIBUTE, DELETE_ATTRIBUTE, ADD_CATEGORY, UPDATE_CATEGORY, DELETE_CATEGORY,
        ADD_DERIVED_ATTRIBUTES, SET_SEARCH_ATTRIBUTES
    }
}
