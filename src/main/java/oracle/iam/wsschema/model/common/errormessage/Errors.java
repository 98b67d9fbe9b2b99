package oracle.iam.wsschema.model.common.errormessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Errors complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Errors"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/ErrorMessage}errorMessage" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Errors", propOrder = { "errorMessage" })
public class Errors implements Serializable {

	// The element name defaults to the field name "errorMessage". Under the package's QUALIFIED
	// form it is written in the ErrorMessage namespace.
	@XmlElement(required = true)
	protected List<ErrorMessageType> errorMessage;

	/**
	 * Gets the value of the errorMessage property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the errorMessage property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getErrorMessage().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ErrorMessageType }
	 * 
	 * 
	 */
	public List<ErrorMessageType> getErrorMessage() {
		// The list is created lazily, so getErrorMessage() never returns null. Items added to the
		// returned list are marshalled in insertion order.
		if (errorMessage == null) {
			errorMessage = new ArrayList<>();
		}
		return this.errorMessage;
	}

}
