package oracle.iam.wsschema.model.common.operationdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OperationDataType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OperationDataType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;any processContents='lax' maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="justification" type="&lt;http://www.w3.org/2001/XMLSchema&gt;string" /&gt;
 *       &lt;attribute name="requestorGUID" type="&lt;http://www.w3.org/2001/XMLSchema&gt;string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationDataType", propOrder = { "any" })
public class OperationDataType implements Serializable {

	// With lax = true, child elements whose names match a known root element are unmarshalled into
	// their bound classes. All others are kept as DOM Element objects, so list items must be
	// handled as Object.
	@XmlAnyElement(lax = true)
	protected List<Object> any;
	// Both attributes are optional and are left out when null.
	@XmlAttribute
	protected String justification;
	@XmlAttribute
	protected String requestorGUID;

	/**
	 * Gets the value of the any property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Element } {@link Object }
	 * 
	 * 
	 */
	public List<Object> getAny() {
		// The list is created lazily, so getAny() never returns null. Each item added must be a
		// DOM Element, a JAXBElement, or an instance of a class bound as a root element, or
		// marshalling fails.
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}

	/**
	 * Gets the value of the justification property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJustification() {
		return justification;
	}

	/**
	 * Sets the value of the justification property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJustification(String value) {
		this.justification = value;
	}

	/**
	 * Gets the value of the requestorGUID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequestorGUID() {
		return requestorGUID;
	}

	/**
	 * Sets the value of the requestorGUID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequestorGUID(String value) {
		this.requestorGUID = value;
	}

}
