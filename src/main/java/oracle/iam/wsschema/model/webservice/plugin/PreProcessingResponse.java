package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The message represents the response for provisioning.
 * 
 * <p>This class specifies the content model of <pre>&lt;PreProcessingResponseType> &lt;/preProcessingResponse&gt;</pre>.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}requestData"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "requestData" })
@XmlRootElement(name = "preProcessingResponse")
public class PreProcessingResponse extends BasicResponse implements Serializable {

    // required marks requestData as mandatory in the schema, but JAXB only enforces this when
    // schema validation is turned on. If the field is left unset, the response marshals without
    // the element and a validating reader rejects it.
    @XmlElement(required = true)
    protected RequestData requestData;

    /**
     * Gets the value of the requestData property.
     * 
     * @return possible object is {@link RequestData }
     * 
     */
    public RequestData getRequestData() {
        return requestData;
    }

    /**
     * Sets the value of the requestData property.
     * 
     * @param value allowed object is {@link RequestData }
     * 
     */
    public void setRequestData(RequestData value) {
        this.requestData = value;
    }

}
