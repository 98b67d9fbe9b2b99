package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PluginData complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PluginData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="OperationalData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PluginData", propOrder = { "operationalData", "any" })
public class PluginData implements Serializable {

    // OperationalData is optional, so null means the element was absent. The element name is
    // capitalised while the field is not, so the annotation, not the field name, sets the XML
    // name.
    @XmlElement(name = "OperationalData")
    protected String    operationalData;
    // With lax set, a trailing element of any name is unmarshalled into a bound class when the
    // context knows it, and otherwise kept as a DOM Element. Only one such element is held,
    // because the field is not a list.
    @XmlAnyElement(lax = true)
    protected Object    any;

    /**
     * Gets the value of the operationalData property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperationalData() {
        return operationalData;
    }

    /**
     * Sets the value of the operationalData property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperationalData(String value) {
        this.operationalData = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * @return possible object is {@link Element }{@link Object }
     * 
     */
    public Object getAny() {
        return any;
    }

    /**
     * Sets the value of the any property.
     * 
     * @param value allowed object is {@link Element }{@link Object }
     * 
     */
    public void setAny(Object value) {
        this.any = value;
    }

}
