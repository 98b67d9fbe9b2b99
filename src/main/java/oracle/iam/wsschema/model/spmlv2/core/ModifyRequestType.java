package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para ModifyRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ModifyRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}modification" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="returnData" type="{urn:oasis:names:tc:SPML:2:0}ReturnDataType" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyRequestType", propOrder = { "psoID", "modification" })
public class ModifyRequestType extends RequestType implements Serializable {

	// psoID is required by the schema, but the setter does not check for null.
	@XmlElement(required = true)
	protected PSOIdentifierType psoID;
	// The schema requires at least one modification element, but an empty list is accepted here,
	// so callers must add one or more entries before marshalling.
	@XmlElement(required = true)
	protected List<ModificationType> modification;
	@XmlAttribute
	protected ReturnDataType returnData;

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
	 * Gets the value of the modification property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the modification property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getModification().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ModificationType }
	 * 
	 * 
	 */
	public List<ModificationType> getModification() {
		// Created on first access and returned live. There is no setter, so every modification is
		// added through this list, in the order it should be written.
		if (modification == null) {
			modification = new ArrayList<ModificationType>();
		}
		return this.modification;
	}

	/**
	 * Obtiene el valor de la propiedad returnData.
	 * 
	 * @return possible object is {@link ReturnDataType }
	 * 
	 */
	public ReturnDataType getReturnData() {
		// An absent returnData reads as EVERYTHING while the field stays null, so no attribute is
		// written for the default.
		if (returnData == null) {
			return ReturnDataType.EVERYTHING;
		} else {
			return returnData;
		}
	}

	/**
	 * Define el valor de la propiedad returnData.
	 * 
	 * @param value
	 *            allowed object is {@link ReturnDataType }
	 * 
	 */
	public void setReturnData(ReturnDataType value) {
		this.returnData = value;
	}

}
