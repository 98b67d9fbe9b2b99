package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;

/**
 * Clase Java para ModificationType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ModificationType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}component" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}data" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}capabilityData" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="modificationMode" type="{urn:oasis:names:tc:SPML:2:0}ModificationModeType" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModificationType", propOrder = { "component", "data", "capabilityData" })
public class ModificationType extends ExtensibleType implements Serializable {

	// Every element here is optional, so a modification may carry any mix of component, data and
	// capabilityData. The order on the wire is fixed by propOrder.
	protected SelectionType component;
	// Typed as ProvisioningObjectType, as in AddRequestType, unlike PSOType, whose data is the
	// wider ExtensibleType.
	protected ProvisioningObjectType data;
	protected List<CapabilityDataType> capabilityData;
	@XmlAttribute
	protected ModificationModeType modificationMode;

	/**
	 * Obtiene el valor de la propiedad component.
	 * 
	 * @return possible object is {@link SelectionType }
	 * 
	 */
	public SelectionType getComponent() {
		return component;
	}

	/**
	 * Define el valor de la propiedad component.
	 * 
	 * @param value
	 *            allowed object is {@link SelectionType }
	 * 
	 */
	public void setComponent(SelectionType value) {
		this.component = value;
	}

	/**
	 * Obtiene el valor de la propiedad data.
	 * 
	 * @return possible object is {@link ProvisioningObjectType }
	 * 
	 */
	public ProvisioningObjectType getData() {
		return data;
	}

	/**
	 * Define el valor de la propiedad data.
	 * 
	 * @param value
	 *            allowed object is {@link ProvisioningObjectType }
	 * 
	 */
	public void setData(ProvisioningObjectType value) {
		this.data = value;
	}

	/**
	 * Gets the value of the capabilityData property.
	 * 
	 * <p>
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
		// Created on first access so callers never get null. An empty list marshals to no
		// capabilityData elements.
		if (capabilityData == null) {
			capabilityData = new ArrayList<CapabilityDataType>();
		}
		return this.capabilityData;
	}

	/**
	 * Obtiene el valor de la propiedad modificationMode.
	 * 
	 * @return possible object is {@link ModificationModeType }
	 * 
	 */
	public ModificationModeType getModificationMode() {
		// No default is applied, so an absent modificationMode attribute reads as null, and
		// callers must decide what null means.
		return modificationMode;
	}

	/**
	 * Define el valor de la propiedad modificationMode.
	 * 
	 * @param value
	 *            allowed object is {@link ModificationModeType }
	 * 
	 */
	public void setModificationMode(ModificationModeType value) {
		this.modificationMode = value;
	}

}
