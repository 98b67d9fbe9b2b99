package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para PSOIdentifierType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PSOIdentifierType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}IdentifierType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}containerID" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="targetID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PSOIdentifierType", propOrder = { "containerID" })
public class PSOIdentifierType extends IdentifierType implements Serializable {

	// containerID has this same type, so identifiers nest. A container may name its own container
	// and target, to any depth, and nothing in this class limits the chain.
	protected PSOIdentifierType containerID;
	// Optional targetID attribute, left out of the XML while null.
	@XmlAttribute
	protected String targetID;

	/**
	 * Obtiene el valor de la propiedad containerID.
	 * 
	 * @return possible object is {@link PSOIdentifierType }
	 * 
	 */
	public PSOIdentifierType getContainerID() {
		return containerID;
	}

	/**
	 * Define el valor de la propiedad containerID.
	 * 
	 * @param value
	 *            allowed object is {@link PSOIdentifierType }
	 * 
	 */
	public void setContainerID(PSOIdentifierType value) {
		this.containerID = value;
	}

	/**
	 * Obtiene el valor de la propiedad targetID.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTargetID() {
		return targetID;
	}

	/**
	 * Define el valor de la propiedad targetID.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTargetID(String value) {
		this.targetID = value;
	}

}
