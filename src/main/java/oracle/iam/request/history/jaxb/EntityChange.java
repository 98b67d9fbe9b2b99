package oracle.iam.request.history.jaxb;

/**
 * An entity added to ("Add") or removed from a request, with its attributes.
 */
public class EntityChange {

    private String changeType;
    private String entityName;
    private EntityModified entityModified;

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityModified(EntityModified entityModified) {
        this.entityModified = entityModified;
    }
}
