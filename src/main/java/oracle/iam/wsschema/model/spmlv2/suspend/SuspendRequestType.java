package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * suspend a pso for effective date
 * 
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuspendRequestType", propOrder = {
    "psoID"
})
public class SuspendRequestType
    extends RequestType
    implements Serializable
{

    // propOrder covers elements only, so psoID is the single ordered child and effectiveDate is
    // not listed.
    @XmlElement(required = true)
    protected PSOIdentifierType psoID;
    // This is an optional attribute that is omitted when null. It is written in
    // XMLGregorianCalendar lexical form, so any timezone it lacks stays unspecified.
    @XmlAttribute
    protected XMLGregorianCalendar effectiveDate;

    /**
     * Gets the value of the psoID property.
     * 
     * @return
     *     possible object is
     *     {@link PSOIdentifierType }
     *     
     */
    public PSOIdentifierType getPsoID() {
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

    /**
     * Gets the value of the effectiveDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEffectiveDate() {
        // Returns null when the request gave no effectiveDate.
        return effectiveDate;
    }

    /**
     * Sets the value of the effectiveDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEffectiveDate(XMLGregorianCalendar value) {
        // The calendar is stored as passed, so changing it afterwards also changes this request.
        this.effectiveDate = value;
    }

}
