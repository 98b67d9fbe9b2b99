package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The message specifies a request for notification on a status change.
 * 
 * <p>This class specifies the content model of <pre>&lt;StatusChangeRequestType> &lt;/statusChangeRequest&gt;</pre>.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}roleSodConflicts" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="status" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "roleSodConflicts" })
@XmlRootElement(name = "statusChangeRequest")
public class StatusChangeRequest extends BasicRequest implements Serializable {

    // roleSodConflicts is optional and refers to the global element in the package namespace. Null
    // leaves it out of the message.
    protected RoleSodConflicts roleSodConflicts;
    // status is a required attribute but is a free String with no fixed set of values in this
    // class. Null is omitted on marshal.
    @XmlAttribute(required = true)
    protected String           status;

    /**
     * Gets the value of the roleSodConflicts property.
     * 
     * @return possible object is {@link RoleSodConflicts }
     * 
     */
    public RoleSodConflicts getRoleSodConflicts() {
        // This returns null when no conflicts were sent.
        return roleSodConflicts;
    }

    /**
     * Sets the value of the roleSodConflicts property.
     * 
     * @param value allowed object is {@link RoleSodConflicts }
     * 
     */
    public void setRoleSodConflicts(RoleSodConflicts value) {
        this.roleSodConflicts = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatus(String value) {
        this.status = value;
    }

}
