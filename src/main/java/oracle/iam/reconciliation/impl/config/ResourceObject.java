package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.ResourceType;

/**
 * A resource object (OBJ row) as the post-import handlers read it: its key and name, the kind of
 * resource that its reconciliation feeds, and the kind of owner it is ordered for.
 */
public class ResourceObject {

    private final Long key;
    private final String name;
    private final ResourceType type;
    private final ResourceType orderFor;

    public ResourceObject(Long key, String name, ResourceType type, ResourceType orderFor) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.orderFor = orderFor;
    }

    public Long getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ResourceType getType() {
        return type;
    }

    public ResourceType getOrderFor() {
        return orderFor;
    }
}
