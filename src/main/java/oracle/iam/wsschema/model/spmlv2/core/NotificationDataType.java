package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para NotificationDataType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="NotificationDataType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}sendNotification" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}sendNotificationTo" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotificationDataType", propOrder = { "sendNotification", "sendNotificationTo" })
public class NotificationDataType extends ExtensibleType implements Serializable {

	// The getter applies no default of its own. This field can therefore read as null when the
	// element is absent, despite the declared default of true.
	@XmlElement(defaultValue = "true")
	protected Boolean sendNotification;
	// Optional element. Each NotificationEmailAddresses holds at most one address.
	protected NotificationEmailAddresses sendNotificationTo;

	/**
	 * Obtiene el valor de la propiedad sendNotification.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSendNotification() {
		// Returns a Boolean, not a boolean, so unboxing a null from an absent element throws
		// NullPointerException.
		return sendNotification;
	}

	/**
	 * Define el valor de la propiedad sendNotification.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setSendNotification(Boolean value) {
		this.sendNotification = value;
	}

	/**
	 * Obtiene el valor de la propiedad sendNotificationTo.
	 * 
	 * @return possible object is {@link NotificationEmailAddresses }
	 * 
	 */
	public NotificationEmailAddresses getSendNotificationTo() {
		return sendNotificationTo;
	}

	/**
	 * Define el valor de la propiedad sendNotificationTo.
	 * 
	 * @param value
	 *            allowed object is {@link NotificationEmailAddresses }
	 * 
	 */
	public void setSendNotificationTo(NotificationEmailAddresses value) {
		this.sendNotificationTo = value;
	}

}
