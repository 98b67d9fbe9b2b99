package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * CancelResponse data type. 
 * It extends ResponseType with a single attribute asyncRequestId.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CancelResponseType")
public class CancelResponseType extends ResponseType implements Serializable {

    /**
     * Marked required only in the schema sense; the setter accepts null, so a missing ID surfaces
     * only under schema validation.
     */
    @XmlAttribute(required = true)
    protected String asyncRequestID;

    
    /**
     * Gets the value of the asyncRequestID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAsyncRequestID() {
        return asyncRequestID;
    }

    /**
     * Sets the value of the asyncRequestID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAsyncRequestID(String value) {
        // Null leaves the attribute out when marshalled, even though it is declared required.
        this.asyncRequestID = value;
    }

}
