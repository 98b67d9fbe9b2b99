package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * StatusRequest data type.
 * 
 * <p>
 * <pre>
&lt;complexType name="StatusRequestType">
  &lt;complexContent>
    &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
      &lt;attribute name="returnResults" type="{http://www.w3.org/2001/XMLSchema}boolean" />
      &lt;attribute name="asyncRequestID" type="{http://www.w3.org/2001/XMLSchema}string" />
    &lt;/extension>
  &lt;/complexContent>
&lt;/complexType>
 * </pre>
 * <p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusRequestType")
public class StatusRequestType extends RequestType implements Serializable {

    /**
     * Boxed Boolean so an absent attribute stays null and is left out on marshal, rather than
     * always being written as false.
     */
    @XmlAttribute
    protected Boolean returnResults;
    /**
     * Not required here, unlike the cancel types; null means the attribute is omitted.
     */
    @XmlAttribute
    protected String asyncRequestID;

    
    /**
     * Gets the value of the returnResults property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isReturnResults() {
        // An absent attribute reads as false, so callers cannot tell "not sent" from "false"; only
        // the field itself keeps that difference.
        if (returnResults == null) {
            return false;
        } else {
            return returnResults;
        }
    }

    /**
     * Sets the value of the returnResults property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReturnResults(Boolean value) {
        // Passing null restores the absent state; the getter then reports false.
        this.returnResults = value;
    }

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
        this.asyncRequestID = value;
    }

}
