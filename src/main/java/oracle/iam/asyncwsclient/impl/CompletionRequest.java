package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element completionRequest with an anonymous type. Fields inherited from BasicRequest are
 * marshalled as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "completionRequest")
public class CompletionRequest
    extends BasicRequest
    implements Serializable {

    /**
     * Optional attribute. When null, it is left out of the XML.
     */
    @XmlAttribute(name = "approval")
    protected Approval approval;
    /**
     * Required by the schema, but the setter accepts null. Set status before sending.
     */
    @XmlAttribute(name = "status", required = true)
    protected String status;

    /**
     * Gets the value of the approval property.
     * 
     * @return
     *     possible object is
     *     {@link Approval }
     *     
     */
    public Approval getApproval() {
        return approval;
    }

    /**
     * Sets the value of the approval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Approval }
     *     
     */
    public void setApproval(Approval value) {
        this.approval = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

}
