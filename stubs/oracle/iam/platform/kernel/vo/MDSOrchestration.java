/*
 * Stand-in for the kernel's orchestration target on a metadata-store document: the type of the
 * document's object and its path. Its entity type, for the handler registry, is the simple name of
 * that type.
 */
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.Platform;

public class MDSOrchestration implements OrchestrationTarget {

    private final Class<?> type;
    private String path;

    public MDSOrchestration(Class<?> type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getType() {
        return type.getSimpleName();
    }

    public String getEntityId() {
        return path;
    }

    public void setEntityId(String entityId) {
        path = entityId;
    }

    public String[] getAllEntityId() {
        return new String[] { path };
    }

    public void setAllEntityId(String[] entityIds) {
        path = entityIds[0];
    }

    /** The document at the path, as the metadata store serves it. */
    public Object getExisting() {
        return Platform.getMDSInstance().getDocument(path);
    }
}
