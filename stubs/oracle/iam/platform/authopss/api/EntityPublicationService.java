/*
 * Stand-in for the authorization service's entity publications: which organization each entity
 * (of a resource type) is published to, kept in this JVM. A new entity is published to the
 * organization of the subject that made it, and to those its maker names.
 */
package oracle.iam.platform.authopss.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

public class EntityPublicationService implements EntityPublicationServiceInternal,
        oracle.iam.platformservice.api.EntityPublicationService {

    private final List<EntityPublication> publications = new CopyOnWriteArrayList<EntityPublication>();

    /** Publishes each entity to the organization of the subject (a user's key). */
    public void autoPublish(String subjectKey, List<String> entityIds, PolicyConstants.Resources entityType) {
        Entity subject = Platform.getService(EntityManager.class).findEntity("User", subjectKey);
        Object org = subject == null ? null : subject.getAttribute("act_key");
        for (String entityId : entityIds) {
            EntityPublication publication = new EntityPublication(entityType, entityId);
            publication.setScopeId(org == null ? null : org.toString());
            publications.add(publication);
        }
    }

    public List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType, String entityId,
            String scopeId, boolean includeHierarchy, Map<String, Object> configParams) {
        List<EntityPublication> found = new ArrayList<EntityPublication>();
        for (EntityPublication p : listEntityPublications(entityType, entityId, configParams)) {
            if (scopeId == null || scopeId.equals(p.getScopeId())) {
                found.add(p);
            }
        }
        return found;
    }

    public List<EntityPublication> listEntityPublicationsInScope(PolicyConstants.Resources entityType, String scopeId,
            Map<String, Object> configParams) {
        return listEntityPublicationInScope(entityType, null, scopeId, false, configParams);
    }

    public List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId,
            Map<String, Object> configParams) {
        List<EntityPublication> found = new ArrayList<EntityPublication>();
        for (EntityPublication p : publications) {
            if (p.getEntityTypeAsEnum() == entityType && (entityId == null || entityId.equals(p.getEntityId()))) {
                found.add(p);
            }
        }
        return found;
    }

    public boolean removeEntityPublications(List<EntityPublication> removed) {
        return publications.removeAll(removed);
    }

    public void addEntityPublications(List<EntityPublication> added) {
        publications.addAll(added);
    }

    /** Drops the publications of the entity when it is gone; those of an existing entity stay. */
    public void refreshObject(String entityId, PolicyConstants.Resources entityType) {
        String type = entityType == PolicyConstants.Resources.ROLE ? "Role" : entityType == PolicyConstants.Resources.USER ? "User" : null;
        if (type != null && Platform.getService(EntityManager.class).findEntity(type, entityId) == null) {
            removeEntityPublications(listEntityPublications(entityType, entityId, null));
        }
    }
}
