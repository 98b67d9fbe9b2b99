package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;

/**
 * Clase Java para AddRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AddRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}containerID" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}data"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}notificationData" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="targetID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="returnData" type="{urn:oasis:names:tc:SPML:2:0}ReturnDataType" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddRequestType", propOrder = { "psoID", "containerID", "data", "notificationData" })
public class AddRequestType extends RequestType implements Serializable {

	// Field access means JAXB reads and writes these fields directly and bypasses the getters and
	// setters. Elements are written in propOrder (psoID, containerID, data, notificationData),
	// after the inherited capabilityData elements.
	protected PSOIdentifierType psoID;
	protected PSOIdentifierType containerID;
	// data is the only required element of this request. The setter still accepts null, so callers
	// must supply data before marshalling.
	@XmlElement(required = true)
	protected ProvisioningObjectType data;
	protected NotificationDataType notificationData;
	// targetID and returnData are attributes, not elements, and are left out of the XML while
	// null.
	@XmlAttribute
	protected String targetID;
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
	 * Obtiene el valor de la propiedad notificationData.
	 * 
	 * @return possible object is {@link NotificationDataType }
	 * 
	 */
	public NotificationDataType getNotificationData() {
		return notificationData;
	}

	/**
	 * Define el valor de la propiedad notificationData.
	 * 
	 * @param value
	 *            allowed object is {@link NotificationDataType }
	 * 
	 */
	public void setNotificationData(NotificationDataType value) {
		this.notificationData = value;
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

	/**
	 * Obtiene el valor de la propiedad returnData.
	 * 
	 * @return possible object is {@link ReturnDataType }
	 * 
	 */
	public ReturnDataType getReturnData() {
		// An absent returnData reads as EVERYTHING, but the field stays null. Because JAXB uses
		// the field, an untouched request is marshalled with no returnData attribute, and the
		// default exists only in this getter.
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
		// Passing null brings back the EVERYTHING default seen through getReturnData.
		this.returnData = value;
	}

}
