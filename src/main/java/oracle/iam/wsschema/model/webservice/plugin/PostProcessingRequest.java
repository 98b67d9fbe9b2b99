package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The message specifies a request for provisioning.
 * 
 * <p>This class specifies the content model of <pre>&lt;PostProcessingRequestType> &lt;/postProcessingRequest&gt;</pre>.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="correlationID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "postProcessingRequest")
public class PostProcessingRequest extends BasicRequest implements Serializable {

    /**
     * correlationID is an optional attribute named after the field, so renaming the field changes
     * the XML. Null means it was absent on input and leaves it out on output.
     */
    @XmlAttribute
    protected String correlationID;

    /**
     * Gets the value of the correlationID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCorrelationID() {
        return correlationID;
    }

    /**
     * Sets the value of the correlationID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCorrelationID(String value) {
        this.correlationID = value;
    }

}
