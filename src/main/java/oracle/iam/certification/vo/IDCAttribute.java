/*
 * Holds one named attribute of a certified item with its list of values, and checks that list for
 * a value marked revoked; IDCAttributes groups these by name.
 */
package oracle.iam.certification.vo;

import java.util.List;

public class IDCAttribute {

    public IDCAttribute() {
    }

    public IDCAttribute(String name) {
        this.name = name;
    }

    private String name;
    private Long attributeId;
    private String label;
    /**
     * IDCAttributes.put may addAll another attribute's values into this same list, so a list set
     * here has to accept additions.
     */
    private List<IDCAttributeValue> iDCAttributeValues;

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<IDCAttributeValue> getIDCAttributeValues() {
        return iDCAttributeValues;
    }

    public void setIDCAttributeValues(List<IDCAttributeValue> iDCAttributeValues) {
        this.iDCAttributeValues = iDCAttributeValues;
    }

    public String getName() {
        return name;
    }

    /** Whether a reviewer revoked any of the values. */
    public boolean hasAnyRevokedValue() {
        if (iDCAttributeValues == null) {
            return false;
        }
        for (IDCAttributeValue value : iDCAttributeValues) {
            // Calling equals on the constant keeps a value with a null status from throwing; such
            // a value just fails to match.
            if (CertificationConstants.STATUS_REVOKED.equals(value.getCertified())) {
                return true;
            }
        }
        return false;
    }
}
