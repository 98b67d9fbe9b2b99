package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * response with the active state of a pso object
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveResponseType")
public class ActiveResponseType
    extends ResponseType
    implements Serializable
{

    /**
     * The attribute is written only when non-null, so null means "absent", which differs from
     * false.
     */
    @XmlAttribute
    protected Boolean active;

    /**
     * Gets the value of the active property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isActive() {
        // The getter is named isActive although the type is Boolean, which bean tools may not
        // treat as a property; JAXB is unaffected because it reads the field.
        return active;
    }

    /**
     * Sets the value of the active property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setActive(Boolean value) {
        // Pass null to drop the attribute from the marshalled response.
        this.active = value;
    }

}
