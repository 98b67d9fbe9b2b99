package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para CapabilityDataType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CapabilityDataType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;attribute name="mustUnderstand" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="capabilityURI" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CapabilityDataType")
public class CapabilityDataType extends ExtensibleType implements Serializable {

	/**
	 * Both attributes are optional and are left out of the XML while null.
	 */
	@XmlAttribute
	protected Boolean mustUnderstand;
	/**
	 * capabilityURI is typed anyURI in the schema but is held as a plain String, and the setter
	 * does not check its form.
	 */
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String capabilityURI;

	/**
	 * Obtiene el valor de la propiedad mustUnderstand.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isMustUnderstand() {
		// Returns the raw Boolean with no default, so an absent attribute reads as null. Unboxing
		// it straight into a boolean throws NullPointerException.
		return mustUnderstand;
	}

	/**
	 * Define el valor de la propiedad mustUnderstand.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setMustUnderstand(Boolean value) {
		this.mustUnderstand = value;
	}

	/**
	 * Obtiene el valor de la propiedad capabilityURI.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCapabilityURI() {
		return capabilityURI;
	}

	/**
	 * Define el valor de la propiedad capabilityURI.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCapabilityURI(String value) {
		this.capabilityURI = value;
	}

}
