/*
 * Holds one attribute entry of a request data set and maps it to XML. Annotated scalar fields
 * become XML attributes with hyphenated names, while the lookup query and nested entries become
 * child elements in the request namespace. Fields without annotations still bind as elements
 * through the package's field access. Several values (widget, the visibility flags, entity type
 * and lookup data) can be set here but have no getter, so in this class only the XML binding reads
 * them.
 */
package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An attribute of a data set that stands for an attribute of the entity (attrRef): its type,
 * length and flags, the plug-in that gives its first value, and its child attributes (of a child
 * table); in a dataset document also its widget, how forms treat it and where its values come from.
 */
public class AttributeReference implements Serializable {

    @XmlAttribute
    private String name;
    /**
     * Explicit names such as attr-ref map the document's hyphenated attribute names onto
     * camel-case fields; without them, JAXB would expect the field name itself.
     */
    @XmlAttribute(name = "attr-ref")
    private String attrRef;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String widget;
    @XmlAttribute
    private BigInteger length;
    /**
     * Boxed Booleans (required, masked, mls and systemType) stay null when the document omits
     * them, so callers must check for null before unboxing.
     */
    @XmlAttribute
    private Boolean required;
    @XmlAttribute
    private Boolean masked;
    /**
     * Primitive flags (hidden, read-only and the ones below) read as false when the document omits
     * them.
     */
    @XmlAttribute
    private boolean hidden;
    @XmlAttribute(name = "read-only")
    private boolean readOnly;
    @XmlAttribute(name = "approver-only")
    private boolean approverOnly;
    @XmlAttribute
    private Boolean mls;
    /**
     * Unannotated, so field access binds it as a child element named systemType, not as an
     * attribute.
     */
    private Boolean systemType;
    @XmlAttribute(name = "multi-valued")
    private boolean multiValued;
    @XmlAttribute(name = "available-in-bulk")
    private boolean availableInBulk;
    @XmlAttribute(name = "entity-type")
    private String entityType;
    @XmlAttribute(name = "lookup-code")
    private String lookupCode;
    @XmlElement(name = "lookupQuery", namespace = RequestDataSet.NAMESPACE)
    private LookupQuery lookupQuery;
    /**
     * Also unannotated and bound as an element; its class carries only the class name of the
     * plug-in.
     */
    private PrePopAdapter prePopulationAdapter;
    /**
     * Uses the same element name and namespace as the data set's own list, so child-table entries
     * nest in the same shape. The list starts empty and has no setter, and its getter hands out
     * this field itself for adding children.
     */
    @XmlElement(name = "AttributeReference", namespace = RequestDataSet.NAMESPACE)
    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttrRef() {
        return attrRef;
    }

    public void setAttrRef(String attrRef) {
        this.attrRef = attrRef;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger length) {
        this.length = length;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean isMasked() {
        return masked;
    }

    public void setMasked(Boolean masked) {
        this.masked = masked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setApproverOnly(boolean approverOnly) {
        this.approverOnly = approverOnly;
    }

    public Boolean isMls() {
        return mls;
    }

    public void setMls(Boolean mls) {
        this.mls = mls;
    }

    public Boolean isSystemType() {
        return systemType;
    }

    public void setSystemType(Boolean systemType) {
        this.systemType = systemType;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public boolean isAvailableInBulk() {
        return availableInBulk;
    }

    public void setAvailableInBulk(boolean availableInBulk) {
        this.availableInBulk = availableInBulk;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    public void setLookupQuery(LookupQuery lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public PrePopAdapter getPrePopulationAdapter() {
        return prePopulationAdapter;
    }

    public void setPrePopulationAdapter(PrePopAdapter prePopulationAdapter) {
        this.prePopulationAdapter = prePopulationAdapter;
    }

    public List<AttributeReference> getAttributeReference() {
        return attributeReference;
    }
}
