package oracle.iam.request.dataset.vo;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An attribute of a request dataset: the entity attribute it refers to (attrRef), its label, type,
 * widget and length, and how forms treat it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeReference {

    @XmlAttribute
    private String name;
    @XmlAttribute(name = "attr-ref")
    private String attrRef;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String widget;
    @XmlAttribute
    private boolean masked;
    @XmlAttribute
    private BigInteger length;
    @XmlAttribute
    private boolean hidden;
    @XmlAttribute(name = "read-only")
    private boolean readOnly;
    @XmlAttribute(name = "approver-only")
    private boolean approverOnly;
    @XmlAttribute
    private boolean required;
    @XmlAttribute(name = "available-in-bulk")
    private boolean availableInBulk;
    @XmlAttribute
    private boolean mls;
    @XmlAttribute(name = "multi-valued")
    private boolean multiValued;
    @XmlAttribute(name = "entity-type")
    private String entityType;
    @XmlAttribute(name = "lookup-code")
    private String lookupCode;
    @XmlElement(name = "lookupQuery", namespace = RequestDataSet.NAMESPACE)
    private LookupQuery lookupQuery;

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

    public void setType(String type) {
        this.type = type;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public void setLength(BigInteger length) {
        this.length = length;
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

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setAvailableInBulk(boolean availableInBulk) {
        this.availableInBulk = availableInBulk;
    }

    public void setMls(boolean mls) {
        this.mls = mls;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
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
}
