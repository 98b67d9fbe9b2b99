package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a data set that stands for an attribute of the entity (attrRef): its type,
 * length and flags, the plug-in that gives its first value, and its child attributes (of a child
 * table).
 */
public class AttributeReference implements Serializable {

    private String name;
    private String attrRef;
    private String type;
    private BigInteger length;
    private Boolean required;
    private Boolean masked;
    private Boolean mls;
    private Boolean systemType;
    private boolean multiValued;
    private boolean availableInBulk;
    private PrePopAdapter prePopulationAdapter;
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
