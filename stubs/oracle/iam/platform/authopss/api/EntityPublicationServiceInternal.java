/*
 * Stand-in for the authorization service's entity publications, as far as the organization
 * services call them.
 */
package oracle.iam.platform.authopss.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.vo.EntityPublication;

public interface EntityPublicationServiceInternal {

    /** The publications of entities of the type (and id, if given) in the organization's scope. */
    List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType, String entityId,
        String scopeId, boolean includeHierarchy, Map<String, Object> configParams);

    /** All publications of the entity. */
    List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId,
        Map<String, Object> configParams);

    boolean removeEntityPublications(List<EntityPublication> publications);

    /** Publishes entities to the organizations that the publications name. */
    void addEntityPublications(List<EntityPublication> publications);

    /** Publishes the new entities to the organization of the subject that made them. */
    void autoPublish(String subjectKey, List<String> entityIds, PolicyConstants.Resources entityType);

    /** Reads the publications of the entity afresh after it changed. */
    void refreshObject(String entityId, PolicyConstants.Resources entityType);
}
