package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An attribute given for a request's target entity (table REQUEST_ENTITY_DATA): a name with a
 * typed value, or with values when it is multi-valued. An attribute with child attributes stands
 * for a row of a child table; its action says what becomes of the row.
 */
public class RequestEntityAttribute implements Serializable {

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
    private List<Serializable> values = new ArrayList<Serializable>();
    private boolean multiValued;
    private boolean masked;
    private Boolean MLS;
    private String defaultMLSValue;
    private Map mlsMap;
    private String rowKey;
    private ACTION action;
    private RequestEntity entity;
    private RequestEntityAttribute parentAttribute;
    private List<RequestEntityAttribute> childAttributes = new ArrayList<RequestEntityAttribute>();
    private boolean parent;

    public RequestEntityAttribute() {
    }

    public RequestEntityAttribute(String name, Serializable value, TYPE type) {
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

    public List<Serializable> getValues() {
        return values;
    }

    public void setValues(List<Serializable> values) {
        this.values = values;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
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

    public RequestEntity getEntity() {
        return entity;
    }

    public void setEntity(RequestEntity entity) {
        this.entity = entity;
    }

    public RequestEntityAttribute getParentAttribute() {
        return parentAttribute;
    }

    public void setParentAttribute(RequestEntityAttribute parentAttribute) {
        this.parentAttribute = parentAttribute;
    }

    public List<RequestEntityAttribute> getChildAttributes() {
        return childAttributes;
    }

    public void setChildAttributes(List<RequestEntityAttribute> childAttributes) {
        this.childAttributes = childAttributes;
    }

    /** Marks an attribute that holds child attributes, before they are set. */
    public void setHasChild(boolean hasChild) {
        this.parent = hasChild;
    }

    public boolean hasChild() {
        return parent || (childAttributes != null && !childAttributes.isEmpty());
    }

    public void removeEntityAttribute(RequestEntityAttribute childAttribute) {
        childAttributes.remove(childAttribute);
    }

    /** The name of the type. */
    public String getTypeHolder() {
        return type == null ? null : type.toString();
    }

    /** The value as text. */
    public String getValueHolder() {
        return value == null ? null : value.toString();
    }

    /** Whether the value and each of the values are of the attribute's type. */
    public boolean isValueValid() {
        boolean valid = AttributeValues.isValid(type, value);
        if (values != null) {
            for (Serializable each : values) {
                valid &= AttributeValues.isValid(type, each);
            }
        }
        return valid;
    }

    /** Whether the value and each of the values, where text, are at most the length long. */
    public boolean isLengthValid(int length) {
        boolean valid = AttributeValues.fits(value, length);
        if (values != null) {
            for (Serializable each : values) {
                valid &= AttributeValues.fits(each, length);
            }
        }
        return valid;
    }

    /** Makes the entity the owner of the attributes, and each attribute the parent of its children. */
    static void link(List<RequestEntityAttribute> attributes, RequestEntity entity) {
        if (attributes != null) {
            for (RequestEntityAttribute attribute : attributes) {
                attribute.entity = entity;
                attribute.linkChildren();
            }
        }
    }

    private void linkChildren() {
        for (RequestEntityAttribute child : childAttributes) {
            child.parentAttribute = this;
            child.linkChildren();
        }
    }

    /** Copies of the attributes and their children, which belong to nothing yet. */
    static List<RequestEntityAttribute> copy(List<RequestEntityAttribute> attributes) {
        List<RequestEntityAttribute> copies = new ArrayList<RequestEntityAttribute>();
        if (attributes != null) {
            for (RequestEntityAttribute attribute : attributes) {
                RequestEntityAttribute copy = new RequestEntityAttribute(attribute.name, attribute.value, attribute.type);
                copy.values = attribute.values == null ? null : new ArrayList<Serializable>(attribute.values);
                copy.multiValued = attribute.multiValued;
                copy.masked = attribute.masked;
                copy.MLS = attribute.MLS;
                copy.defaultMLSValue = attribute.defaultMLSValue;
                copy.mlsMap = attribute.mlsMap;
                copy.rowKey = attribute.rowKey;
                copy.action = attribute.action;
                copy.childAttributes = copy(attribute.childAttributes);
                copies.add(copy);
            }
        }
        return copies;
    }
}
