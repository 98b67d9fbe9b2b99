/*
 * Stand-in for the authorization service's entity publication: an entity (of a resource type)
 * published to an organization.
 */
package oracle.iam.platform.authopss.vo;

import oracle.iam.platform.authopss.api.PolicyConstants;

public class EntityPublication {

    private final PolicyConstants.Resources entityType;
    private final String entityId;
    private String scopeId;

    public EntityPublication(PolicyConstants.Resources entityType, String entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public PolicyConstants.Resources getEntityTypeAsEnum() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    /** The key of the organization the entity is published to. */
    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }
}
