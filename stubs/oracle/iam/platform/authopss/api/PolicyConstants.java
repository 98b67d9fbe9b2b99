/*
 * Stand-in for the authorization service's constants: the resources that policies guard, the
 * actions on them, the security attributes and obligations of a check, the roles of a caller in
 * an operation's context.
 */
package oracle.iam.platform.authopss.api;

public interface PolicyConstants {

    enum Resources {
        USER, ROLE, ROLE_CATEGORY, APPLICATION_INSTANCE, IT_RESOURCE_ENTITLEMENT, SYSTEM_PROPERTIES, NOTIFICATION, SCHEDULER, PASSWORD_POLICY, ORGANIZATION, ENTITLEMENT, CATALOG, CERTIFICATION, PROVISIONED_BY_REQUEST;

        public String getId() {
            return name();
        }
    }

    enum SystemPropertiesActions {
        CREATE, MODIFY, DELETE;

        public String getId() {
            return name();
        }
    }

    enum NotificationActions {
        CREATE, MODIFY, DELETE, LOOKUP, VIEW_SEARCH, ADD_LOCALE, REMOVE_LOCALE
    }

    enum IdentityAttributeConfigurationActions {
        CREATE_ATTRIBUTE, UPDATE_ATTRIBUTE, DELETE_ATTRIBUTE, ADD_CATEGORY, UPDATE_CATEGORY, DELETE_CATEGORY,
        ADD_DERIVED_ATTRIBUTES, SET_SEARCH_ATTRIBUTES
    }

    /** An action that a policy allows or denies. */
    interface Actions {
        /** The action's id: the name of the enum constant. */
        default String getId() {
            return ((Enum<?>) this).name();
        }
    }

    enum ApplicationInstanceActions implements Actions {
        CREATE, VIEW_SEARCH, VIEW_ACCOUNT_MEMBERS, PROVISION, MODIFY_ACCOUNT, MODIFY_ACCOUNT_PASSWORD, DISABLE_ACCOUNT,
        ENABLE_ACCOUNT, REVOKE_ACCOUNT
    }

    enum EntitlementActions implements Actions {
        VIEW_SEARCH, GRANT_ENTITLEMENT, MODIFY_ENTITLEMENT, REVOKE_ENTITLEMENT
    }

    enum CommonActions implements Actions {
        VIEW_SEARCH_ENTITY
    }

    enum UserActions implements Actions {
        VIEW_REQUESTS, VIEW_SEARCH
    }

    enum RoleActions implements Actions {
        CREATE, MODIFY, DELETE, VIEW_SEARCH, ADD_MEMBERS, DELETE_MEMBERS, CHANGE_HIERARCHY
    }

    enum PasswordPolicyActions implements Actions {
        CREATE, MODIFY, DELETE, VIEW_SEARCH
    }

    enum OrganizationActions implements Actions {
        CREATE, MODIFY, DELETE, VIEW_SEARCH, CHANGE_PARENT
    }
    enum CatalogActions implements Actions {
        CREATE_CATALOG_ITEM, MODIFY_CATALOG_ITEM, CREATE_METADATA, MODIFY_METADATA, DELETE_METADATA
    }

    enum SchedulerActions implements Actions {
        CREATE_JOB, MODIFY_JOB, DELETE_JOB, CREATE_TRIGGER, MODIFY_TRIGGER, DELETE_TRIGGER, CREATE_TASK, MODIFY_TASK,
        DELETE_TASK, ADD_TASK_LISTENER, START_SCHEDULER, STOP_SCHEDULER, RUN_JOB_NOW, STOP_JOB, PAUSE_JOB, RESUME_JOB,
        SEARCH_SCHEDULER, RESET_STATUS
    }

    enum CertificationActions implements Actions {
        VIEW_CERTIFICATION, UPDATE_CERTIFICATION
    }

    enum ResourceSecurityAttributes {
        USER_MANAGEMENT_CHAIN, RESOURCE_USER_ORGANIZATIONS, RESOURCE_ORGANIZATION_DIRECT;

        public String getId() {
            return name();
        }
    }

    enum Obligations {
        ATTRIBUTES_OBLIGATION, APPROVAL_REQUIRED, ORGANIZATION_SCOPE, MANAGEMENT_SCOPE;

        public String getId() {
            return name();
        }
    }

    enum OperationContextAppRoles {
        NO_ACCESS, REQUEST_APPROVER, DELEGATED_ADMIN, REQUEST_REQUESTOR, REQUEST_BENEFICIARY, REQUEST_TARGETENTITY,
        REQUEST_CERTIFICATION_VIEWER
    }
}
