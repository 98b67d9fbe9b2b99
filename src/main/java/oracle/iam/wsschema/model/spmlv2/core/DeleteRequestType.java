package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para DeleteRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DeleteRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *       &lt;/sequence>
 *       &lt;attribute name="recursive" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeleteRequestType", propOrder = { "psoID" })
public class DeleteRequestType extends RequestType implements Serializable {

	// psoID is the one required element, yet the setter accepts null without complaint.
	@XmlElement(required = true)
	protected PSOIdentifierType psoID;
	@XmlAttribute
	protected Boolean recursive;

	/**
	 * Obtiene el valor de la propiedad psoID.
	 * 
	 * @return possible object is {@link PSOIdentifierType }
	 * 
	 */
	public PSOIdentifierType getPsoID() {
		return psoID;
	}

	/**
	 * Define el valor de la propiedad psoID.
	 * 
	 * @param value
	 *            allowed object is {@link PSOIdentifierType }
	 * 
	 */
	public void setPsoID(PSOIdentifierType value) {
		this.psoID = value;
	}

	/**
	 * Obtiene el valor de la propiedad recursive.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isRecursive() {
		// Unboxes to a primitive, so an absent recursive attribute reads as false rather than
		// null. Through this getter, callers cannot tell an absent attribute from an explicit
		// false.
		if (recursive == null) {
			return false;
		} else {
			return recursive;
		}
	}

	/**
	 * Define el valor de la propiedad recursive.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setRecursive(Boolean value) {
		// Null clears the attribute so that it is not written, and isRecursive then reports false.
		this.recursive = value;
	}

}
