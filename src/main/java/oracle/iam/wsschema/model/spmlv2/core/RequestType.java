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
 * Clase Java para RequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}capabilityData" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="requestID" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *       &lt;attribute name="executionMode" type="{urn:oasis:names:tc:SPML:2:0}ExecutionModeType" />
 *       &lt;attribute name="locale" type="{http://www.w3.org/2001/XMLSchema}language" />
 *       &lt;attribute name="policyURI" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder = { "capabilityData" })
public class RequestType extends ExtensibleType implements Serializable {

	// Base class of the requests in this package. Its capabilityData elements are marshalled
	// before any element a subclass adds, because JAXB writes superclass content first.
	protected List<CapabilityDataType> capabilityData;
	// @XmlID makes requestID an ID, so each value must be unique within one XML document and be a
	// valid xs:ID name. CollapsedStringAdapter trims and collapses whitespace only on unmarshal: "
	// req7 " is read as "req7", while values given to the setter are written as they are.
	@XmlAttribute
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "ID")
	@XmlID
	protected String requestID;
	// No default for executionMode, so an absent attribute reads as null.
	@XmlAttribute
	protected ExecutionModeType executionMode;
	// locale is an xs:language value with the same whitespace collapsing on unmarshal. The setter
	// does not check the tag format.
	@XmlAttribute
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "language")
	protected String locale;
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String policyURI;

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
		// Created on first access and shared by every request subclass. An empty list writes no
		// capabilityData elements.
		if (capabilityData == null) {
			capabilityData = new ArrayList<CapabilityDataType>();
		}
		return this.capabilityData;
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
	 * Obtiene el valor de la propiedad executionMode.
	 * 
	 * @return possible object is {@link ExecutionModeType }
	 * 
	 */
	public ExecutionModeType getExecutionMode() {
		return executionMode;
	}

	/**
	 * Define el valor de la propiedad executionMode.
	 * 
	 * @param value
	 *            allowed object is {@link ExecutionModeType }
	 * 
	 */
	public void setExecutionMode(ExecutionModeType value) {
		this.executionMode = value;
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

	/**
	 * Obtiene el valor de la propiedad policyURI.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPolicyURI() {
		return policyURI;
	}

	/**
	 * Define el valor de la propiedad policyURI.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPolicyURI(String value) {
		this.policyURI = value;
	}

}
