package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds an operational data string followed by a single arbitrary element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PluginData", propOrder = {
    "operationalData",
    "any"
})
public class PluginData
    implements Serializable {

    // Marshalled under the element name OperationalData, which is capitalised, not under the field
    // name.
    @XmlElement(name = "OperationalData")
    protected String operationalData;
    // With lax set to true, an element of a type JAXB knows is unmarshalled to its bound class,
    // and any other stays a DOM Element. This field holds at most one element.
    @XmlAnyElement(lax = true)
    protected Object any;

    /**
     * Gets the value of the operationalData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperationalData() {
        return operationalData;
    }

    /**
     * Sets the value of the operationalData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperationalData(String value) {
        this.operationalData = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * Note that according to the JAXB specification, you are free to
     * hold onto the object returned by this method while you invoke other
     * JAXB marshalling/unmarshalling methods.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getAny() {
        return any;
    }

    /**
     * Sets the value of the any property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setAny(Object value) {
        this.any = value;
    }

}
