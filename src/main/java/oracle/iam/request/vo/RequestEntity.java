/*
 * Describes one entity that a request acts on by itself and wires it under a BasicRequest. It
 * follows RequestBeneficiaryEntity, but its owner is the request and it has no entity to wait for.
 * link sets the request and passes both attribute lists to RequestEntityAttribute.link. copy
 * builds a detached duplicate that can be linked to another request.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * An entity that a request acts on by itself (table REQUEST_ENTITIES): its type, sub type, key,
 * the operation and the attributes given for it.
 */
public class RequestEntity implements Serializable {

    private Long key;
    /**
     * Also exposed as a string through getEntityType and setEntityType.
     */
    private OIMType requestEntityType;
    private String entitySubType;
    private String entityKey;
    private String operation;
    private BasicRequest request;
    private List<RequestEntityAttribute> entityData = new ArrayList<RequestEntityAttribute>();
    /**
     * Both lists start empty. link skips a null list, and copy turns a null list into an empty
     * one.
     */
    private List<RequestEntityAttribute> additionalEntityData = new ArrayList<RequestEntityAttribute>();

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public OIMType getRequestEntityType() {
        return requestEntityType;
    }

    public void setRequestEntityType(OIMType requestEntityType) {
        this.requestEntityType = requestEntityType;
    }

    /** The name of the entity type. */
    public String getEntityType() {
        // A null type gives null instead of throwing.
        return requestEntityType == null ? null : requestEntityType.getValue();
    }

    public void setEntityType(String entityType) {
        // A null name clears the type rather than reaching valueOf.
        requestEntityType = entityType == null ? null : OIMType.valueOf(entityType);
    }

    public String getEntitySubType() {
        return entitySubType;
    }

    public void setEntitySubType(String entitySubType) {
        this.entitySubType = entitySubType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public BasicRequest getRequest() {
        return request;
    }

    public void setRequest(BasicRequest request) {
        this.request = request;
    }

    public List<RequestEntityAttribute> getEntityData() {
        return entityData;
    }

    public void setEntityData(List<RequestEntityAttribute> entityData) {
        this.entityData = entityData;
    }

    public List<RequestEntityAttribute> getAdditionalEntityData() {
        return additionalEntityData;
    }

    public void setAdditionalEntityData(List<RequestEntityAttribute> additionalEntityData) {
        this.additionalEntityData = additionalEntityData;
    }

    /** Makes the request this entity's owner, and this entity the owner of its attributes. */
    void link(BasicRequest owner) {
        // Only top-level attributes get this entity as owner; RequestEntityAttribute.link sets
        // just the parent of each child.
        request = owner;
        RequestEntityAttribute.link(entityData, this);
        RequestEntityAttribute.link(additionalEntityData, this);
    }

    /** A copy that belongs to no request yet. */
    RequestEntity copy() {
        // key and request stay null, so the copy has no stored row and no owner until they are
        // set.
        RequestEntity copy = new RequestEntity();
        copy.requestEntityType = requestEntityType;
        copy.entitySubType = entitySubType;
        copy.entityKey = entityKey;
        copy.operation = operation;
        // Attribute objects are copied deeply and each copy gets its own values list, but the
        // value objects and MLS maps are shared.
        copy.entityData = RequestEntityAttribute.copy(entityData);
        copy.additionalEntityData = RequestEntityAttribute.copy(additionalEntityData);
        return copy;
    }
}
