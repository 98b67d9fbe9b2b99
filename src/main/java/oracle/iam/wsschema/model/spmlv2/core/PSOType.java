package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para PSOType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PSOType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}data" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}capabilityData" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PSOType", propOrder = { "psoID", "data", "capabilityData" })
public class PSOType extends ExtensibleType implements Serializable {

	// psoID is required by the schema, but the setter does not enforce it.
	@XmlElement(required = true)
	protected PSOIdentifierType psoID;
	// Wider than the ProvisioningObjectType used for data in requests, so any ExtensibleType
	// subtype can be set here. Readers may need to check the runtime type before casting.
	protected ExtensibleType data;
	protected List<CapabilityDataType> capabilityData;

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
	 * Obtiene el valor de la propiedad data.
	 * 
	 * @return possible object is {@link ExtensibleType }
	 * 
	 */
	public ExtensibleType getData() {
		return data;
	}

	/**
	 * Define el valor de la propiedad data.
	 * 
	 * @param value
	 *            allowed object is {@link ExtensibleType }
	 * 
	 */
	public void setData(ExtensibleType value) {
		this.data = value;
	}

	/**
	 * Gets the value of the capabilityData property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the capabilityData property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCapabilityData().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CapabilityDataType }
	 * 
	 * 
	 */
	public List<CapabilityDataType> getCapabilityData() {
		// Created on first access so callers never see null. An empty list writes no
		// capabilityData elements.
		if (capabilityData == null) {
			capabilityData = new ArrayList<CapabilityDataType>();
		}
		return this.capabilityData;
	}

}
