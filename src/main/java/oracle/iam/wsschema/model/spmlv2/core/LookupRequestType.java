package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para LookupRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="LookupRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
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
@XmlType(name = "LookupRequestType", propOrder = { "psoID" })
public class LookupRequestType extends RequestType implements Serializable {

	// psoID is required by the schema, but the setter does not check for null.
	@XmlElement(required = true)
	protected PSOIdentifierType psoID;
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
	 * Obtiene el valor de la propiedad returnData.
	 * 
	 * @return possible object is {@link ReturnDataType }
	 * 
	 */
	public ReturnDataType getReturnData() {
		// An absent returnData reads as EVERYTHING, yet the field stays null, so marshalling
		// writes no attribute. The default exists only in this getter.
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
		// Null brings back the EVERYTHING default.
		this.returnData = value;
	}

}
