package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * request for active state of a pso object
 * 
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveRequestType", propOrder = {
    "psoID"
})
public class ActiveRequestType
    extends RequestType
    implements Serializable
{

    // Field access binds this field directly, so the accessors below are never used by JAXB. The
    // required flag only shapes the schema; a null psoID is left out when marshalled.
    @XmlElement(required = true)
    protected PSOIdentifierType psoID;

    /**
     * Gets the value of the psoID property.
     * 
     * @return
     *     possible object is
     *     {@link PSOIdentifierType }
     *     
     */
    public PSOIdentifierType getPsoID() {
        // Returns null when the request carries no psoID element.
        return psoID;
    }

    /**
     * Sets the value of the psoID property.
     * 
     * @param value
     *     allowed object is
     *     {@link PSOIdentifierType }
     *     
     */
    public void setPsoID(PSOIdentifierType value) {
        this.psoID = value;
    }

}
