package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Clase Java para ResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}errorMessage" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}capabilityData" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="status" use="required" type="{urn:oasis:names:tc:SPML:2:0}StatusCodeType" />
 *       &lt;attribute name="requestID" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *       &lt;attribute name="error" type="{urn:oasis:names:tc:SPML:2:0}ErrorCode" />
 *       &lt;attribute name="extendedError" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="locale" type="{http://www.w3.org/2001/XMLSchema}language" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = { "errorMessage", "capabilityData" })
public class ResponseType extends ExtensibleType implements Serializable {

	// Elements are written with errorMessage first, then capabilityData, then whatever a subclass
	// adds, such as pso.
	protected List<String> errorMessage;
	protected List<CapabilityDataType> capabilityData;
	// status is the only required attribute. The setter accepts null, so every response must be
	// given a status before it is marshalled.
	@XmlAttribute(required = true)
	protected StatusCodeType status;
	// Same rules as the request's requestID: unique within a document, a valid xs:ID, and trimmed
	// and collapsed only when read from XML.
	@XmlAttribute
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "ID")
	@XmlID
	protected String requestID;
	// error and extendedError are optional and independent of each other, and nothing in this
	// class ties either of them to the status value.
	@XmlAttribute
	protected ErrorCode error;
	@XmlAttribute
	protected String extendedError;
	// locale has its whitespace collapsed on unmarshal, and the setter does not check the tag
	// format.
	@XmlAttribute
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "language")
	protected String locale;

	/**
	 * Gets the value of the errorMessage property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the errorMessage property.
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
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getErrorMessage() {
		// Created on first access. Messages are plain Strings kept in insertion order, and each
		// one becomes its own errorMessage element. An empty list writes none.
		if (errorMessage == null) {
			errorMessage = new ArrayList<String>();
		}
		return this.errorMessage;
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

	/**
	 * Obtiene el valor de la propiedad status.
	 * 
	 * @return possible object is {@link StatusCodeType }
	 * 
	 */
	public StatusCodeType getStatus() {
		// May be null on a freshly built response, even though the schema requires a status.
		return status;
	}

	/**
	 * Define el valor de la propiedad status.
	 * 
	 * @param value
	 *            allowed object is {@link StatusCodeType }
	 * 
	 */
	public void setStatus(StatusCodeType value) {
		this.status = value;
	}

	/**
	 * Obtiene el valor de la propiedad requestID.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * Define el valor de la propiedad requestID.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequestID(String value) {
		this.requestID = value;
	}

	/**
	 * Obtiene el valor de la propiedad error.
	 * 
	 * @return possible object is {@link ErrorCode }
	 * 
	 */
	public ErrorCode getError() {
		return error;
	}

	/**
	 * Define el valor de la propiedad error.
	 * 
	 * @param value
	 *            allowed object is {@link ErrorCode }
	 * 
	 */
	public void setError(ErrorCode value) {
		this.error = value;
	}

	/**
	 * Obtiene el valor de la propiedad extendedError.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExtendedError() {
		return extendedError;
	}

	/**
	 * Define el valor de la propiedad extendedError.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExtendedError(String value) {
		this.extendedError = value;
	}

	/**
	 * Obtiene el valor de la propiedad locale.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Define el valor de la propiedad locale.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocale(String value) {
		this.locale = value;
	}

}
