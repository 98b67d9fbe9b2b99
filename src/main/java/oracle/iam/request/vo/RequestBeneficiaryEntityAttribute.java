/*
 * Holds one named, typed value for an entity requested for a beneficiary, and may hold child
 * attributes that form a tree. The static link walks a list of top-level attributes and sets their
 * entity, then recursively sets every child's parentAttribute. copy walks the same tree to build
 * detached duplicates. Type and length checks go to AttributeValues; the setters do not apply
 * them.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An attribute given for an entity requested for a beneficiary (table
 * REQUEST_BENEFICIARY_ENTITYDATA): a name with a typed value. An attribute with child attributes
 * stands for a row of a child table; its action says what becomes of the row.
 */
public class RequestBeneficiaryEntityAttribute implements Serializable {

    public enum TYPE {
        String, Long, Double, Boolean, Date, Byte, ByteArray, Clob
    }

    public enum ACTION {
        Add, Modify, Delete
    }

    private Long dataKey;
    private String name;
    private Serializable value;
    private TYPE type;
    private boolean masked;
    /**
     * Three states: null, true or false. copy keeps a null as null.
     */
    private Boolean MLS;
    private String defaultMLSValue;
    /**
     * A raw map; copy gives the copy this same map object rather than a new one.
     */
    private Map mlsMap;
    /**
     * copy carries this over, unlike dataKey, entity and parentAttribute.
     */
    private String rowKey;
    private ACTION action;
    /**
     * link sets this only on top-level attributes; a child attribute's entity is left as it was.
     */
    private RequestBeneficiaryEntity entity;
    private RequestBeneficiaryEntityAttribute parentAttribute;
    /**
     * Starts empty; hasChild treats a null list like an empty one.
     */
    private List<RequestBeneficiaryEntityAttribute> childAttributes = new ArrayList<RequestBeneficiaryEntityAttribute>();

    public RequestBeneficiaryEntityAttribute() {
    }

    /**
     * dataKey, action, rowKey and the MLS fields stay null, and masked stays false.
     */
    public RequestBeneficiaryEntityAttribute(String name, Serializable value, TYPE type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Long getDataKey() {
        return dataKey;
    }

    public void setDataKey(Long dataKey) {
        this.dataKey = dataKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public Boolean getMLS() {
        return MLS;
    }

    public void setMLS(Boolean MLS) {
        this.MLS = MLS;
    }

    public String getDefaultMLSValue() {
        return defaultMLSValue;
    }

    public void setDefaultMLSValue(String defaultMLSValue) {
        this.defaultMLSValue = defaultMLSValue;
    }

    /** The texts of a multi-language value while it is stored as its default text. */
    public Map getMlsMap() {
        return mlsMap;
    }

    public void setMlsMap(Map mlsMap) {
        this.mlsMap = mlsMap;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public ACTION getAction() {
        return action;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public RequestBeneficiaryEntity getEntity() {
        return entity;
    }

    public void setEntity(RequestBeneficiaryEntity entity) {
        this.entity = entity;
    }

    public RequestBeneficiaryEntityAttribute getParentAttribute() {
        return parentAttribute;
    }

    public void setParentAttribute(RequestBeneficiaryEntityAttribute parentAttribute) {
        this.parentAttribute = parentAttribute;
    }

    public List<RequestBeneficiaryEntityAttribute> getChildAttributes() {
        return childAttributes;
    }

    public void setChildAttributes(List<RequestBeneficiaryEntityAttribute> childAttributes) {
        this.childAttributes = childAttributes;
    }

    public boolean hasChild() {
        return childAttributes != null && !childAttributes.isEmpty();
    }

    public void removeEntityAttribute(RequestBeneficiaryEntityAttribute childAttribute) {
        // Matches by equals, which this class does not override, so the same object must be
        // passed. Only the first match is removed, and its parentAttribute is not cleared.
        childAttributes.remove(childAttribute);
    }

    /** The name of the type. */
    public String getTypeHolder() {
        // The constant's name, so TYPE.Long gives "Long".
        return type == null ? null : type.toString();
    }

    /** The value as text. */
    public String getValueHolder() {
        // A Long of 42 gives "42"; a null value gives null.
        return value == null ? null : value.toString();
    }

    /** Whether the value is of the attribute's type. */
    public boolean isValueValid() {
        return AttributeValues.isValid(type, value);
    }

    /** Whether the value, where text, is at most the length long. */
    public boolean isLengthValid(int length) {
        return AttributeValues.fits(value, length);
    }

    /** Makes the entity the owner of the attributes, and each attribute the parent of its children. */
    static void link(List<RequestBeneficiaryEntityAttribute> attributes, RequestBeneficiaryEntity entity) {
        // A null list links nothing.
        if (attributes != null) {
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                // The entity is set before recursing. linkChildren sets only parentAttribute, so
                // children keep whatever entity they had.
                attribute.entity = entity;
                attribute.linkChildren();
            }
        }
    }

    private void linkChildren() {
        // Recurses once per level of the tree.
        for (RequestBeneficiaryEntityAttribute child : childAttributes) {
            child.parentAttribute = this;
            child.linkChildren();
        }
    }

    /** Copies of the attributes and their children, which belong to nothing yet. */
    static List<RequestBeneficiaryEntityAttribute> copy(List<RequestBeneficiaryEntityAttribute> attributes) {
        // A new list is returned even for null input, so a copy never has a null list.
        List<RequestBeneficiaryEntityAttribute> copies = new ArrayList<RequestBeneficiaryEntityAttribute>();
        if (attributes != null) {
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                // The constructor takes the name, value and type, and the value object itself is
                // shared. dataKey, entity and parentAttribute are not copied, so copied children
                // have no parent until link runs.
                RequestBeneficiaryEntityAttribute copy = new RequestBeneficiaryEntityAttribute(attribute.name, attribute.value, attribute.type);
                copy.masked = attribute.masked;
                copy.MLS = attribute.MLS;
                copy.defaultMLSValue = attribute.defaultMLSValue;
                copy.mlsMap = attribute.mlsMap;
                copy.rowKey = attribute.rowKey;
                copy.action = attribute.action;
                // The recursion builds fresh child lists at each level.
                copy.childAttributes = copy(attribute.childAttributes);
                copies.add(copy);
            }
        }
        return copies;
    }
}
