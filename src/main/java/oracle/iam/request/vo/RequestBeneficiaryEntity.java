/*
 * Describes one entity requested for a beneficiary and wires it into the object tree. The type is
 * held as an OIMType and exposed both as that value and as a string. link sets this entity's
 * beneficiary and passes both attribute lists to RequestBeneficiaryEntityAttribute.link, which
 * also points each child attribute at its parent. copy builds a detached duplicate with deeply
 * copied attributes, ready to be linked under another beneficiary.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * An entity requested for a beneficiary (table REQUEST_BENEFICIARY_ENTITIES): its type, sub type,
 * key, the operation, the attributes given for it and the entity it has to wait for.
 */
public class RequestBeneficiaryEntity implements Serializable {

    private Long key;
    /**
     * Also exposed as a string through getEntityType and setEntityType.
     */
    private OIMType requestEntityType;
    private String entitySubType;
    private String entityKey;
    private String operation;
    private Beneficiary beneficiary;
    /**
     * copy does not carry this over, so a copied entity waits on nothing until it is set again.
     */
    private RequestBeneficiaryEntity dependsOnEntity;
    /**
     * Both lists start empty. link and copy both accept a null list, and copy turns a null list
     * into an empty one.
     */
    private List<RequestBeneficiaryEntityAttribute> entityData = new ArrayList<RequestBeneficiaryEntityAttribute>();
    private List<RequestBeneficiaryEntityAttribute> additionalEntityData = new ArrayList<RequestBeneficiaryEntityAttribute>();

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

    public Beneficiary getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(Beneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    public RequestBeneficiaryEntity getDependsOnEntity() {
        return dependsOnEntity;
    }

    public void setDependsOnEntity(RequestBeneficiaryEntity dependsOnEntity) {
        this.dependsOnEntity = dependsOnEntity;
    }

    public List<RequestBeneficiaryEntityAttribute> getEntityData() {
        return entityData;
    }

    public void setEntityData(List<RequestBeneficiaryEntityAttribute> entityData) {
        this.entityData = entityData;
    }

    public List<RequestBeneficiaryEntityAttribute> getAdditionalEntityData() {
        return additionalEntityData;
    }

    public void setAdditionalEntityData(List<RequestBeneficiaryEntityAttribute> additionalEntityData) {
        this.additionalEntityData = additionalEntityData;
    }

    /** Makes the beneficiary this entity's owner, and this entity the owner of its attributes. */
    void link(Beneficiary owner) {
        // The owner is set before the attributes are walked. Only top-level attributes get this
        // entity as owner; their children get only their parent.
        beneficiary = owner;
        RequestBeneficiaryEntityAttribute.link(entityData, this);
        RequestBeneficiaryEntityAttribute.link(additionalEntityData, this);
    }

    /** A copy that belongs to no beneficiary yet. */
    RequestBeneficiaryEntity copy() {
        // key, beneficiary and dependsOnEntity stay null, so the copy has no stored row, no owner
        // and no dependency until they are set.
        RequestBeneficiaryEntity copy = new RequestBeneficiaryEntity();
        copy.requestEntityType = requestEntityType;
        copy.entitySubType = entitySubType;
        copy.entityKey = entityKey;
        copy.operation = operation;
        // New attribute objects are made all the way down, but each value and MLS map is shared
        // with the original.
        copy.entityData = RequestBeneficiaryEntityAttribute.copy(entityData);
        copy.additionalEntityData = RequestBeneficiaryEntityAttribute.copy(additionalEntityData);
        return copy;
    }
}
