package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for roleSodConflict complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="roleSodConflict">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="requestID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="targetGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="requestedRoleGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="conflictingWithRoleGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="issuePath" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflict")
public class RoleSodConflict implements Serializable {

    /**
     * The first four attributes are required by the schema. JAXB does not enforce this: a null
     * value is just omitted on marshal and caught only by a validating reader. Attribute names
     * come from the field names, including their case, so renaming a field changes the wire name.
     */
    @XmlAttribute(required = true)
    protected String requestID;
    @XmlAttribute(required = true)
    protected String targetGUID;
    @XmlAttribute(required = true)
    protected String requestedRoleGUID;
    @XmlAttribute(required = true)
    protected String conflictingWithRoleGUID;
    /**
     * issuePath is the only optional attribute. Null means it was absent.
     */
    @XmlAttribute
    protected String issuePath;

    /**
     * Gets the value of the requestID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Sets the value of the requestID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setRequestID(String value) {
        this.requestID = value;
    }

    /**
     * Gets the value of the targetGUID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTargetGUID() {
        return targetGUID;
    }

    /**
     * Sets the value of the targetGUID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTargetGUID(String value) {
        this.targetGUID = value;
    }

    /**
     * Gets the value of the requestedRoleGUID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRequestedRoleGUID() {
        return requestedRoleGUID;
    }

    /**
     * Sets the value of the requestedRoleGUID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setRequestedRoleGUID(String value) {
        this.requestedRoleGUID = value;
    }

    /**
     * Gets the value of the conflictingWithRoleGUID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getConflictingWithRoleGUID() {
        return conflictingWithRoleGUID;
    }

    /**
     * Sets the value of the conflictingWithRoleGUID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setConflictingWithRoleGUID(String value) {
        this.conflictingWithRoleGUID = value;
    }

    /**
     * Gets the value of the issuePath property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIssuePath() {
        // This returns null when issuePath was absent, so callers must not assume a path is
        // present.
        return issuePath;
    }

    /**
     * Sets the value of the issuePath property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setIssuePath(String value) {
        this.issuePath = value;
    }

}
