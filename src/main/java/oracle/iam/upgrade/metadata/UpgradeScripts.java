package oracle.iam.upgrade.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * &lt;sequence&gt;
 *         &lt;element name="scriptLocation" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="StoredProcedureIndependentScripts" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="StoredProcedureDependentScripts" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="SysScripts" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element ref="{}Params"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="to" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="from" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "scriptLocation", "storedProcedureIndependentScripts", "storedProcedureDependentScripts", "sysScripts", "params" })
@XmlRootElement(name = "UpgradeScripts")
public class UpgradeScripts {

	// With FIELD access JAXB reads and writes these fields directly, so the getters and setters
	// below are never used during marshalling. This field has no @XmlElement, so its element name
	// is the field name "scriptLocation".
	protected String scriptLocation;
	// The explicit names keep the capitalised element names the schema uses, which differ from the
	// lower-case field names. propOrder writes the elements in the declared sequence whatever
	// order they are set in.
	@XmlElement(name = "StoredProcedureIndependentScripts")
	protected String storedProcedureIndependentScripts;
	@XmlElement(name = "StoredProcedureDependentScripts")
	protected String storedProcedureDependentScripts;
	// With nillable = true, a null value is written as an empty SysScripts element marked xsi:nil
	// rather than being left out. This matches the schema, where SysScripts has no minOccurs="0".
	@XmlElement(name = "SysScripts", nillable = true)
	protected String sysScripts;
	// Params is the last element in propOrder, so it is written after every script element.
	@XmlElement(name = "Params")
	protected Params params;
	// "to" is an optional attribute; when it is null the attribute is not written.
	@XmlAttribute
	protected String to;
	// required = true only marks the attribute as use="required" in a generated schema. Without
	// schema validation, a null "from" is silently left out on marshal and is not reported.
	@XmlAttribute(required = true)
	protected String from;

	/**
	 * Gets the value of the scriptLocation property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScriptLocation() {
		return scriptLocation;
	}

	/**
	 * Sets the value of the scriptLocation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScriptLocation(String value) {
		this.scriptLocation = value;
	}

	/**
	 * Gets the value of the storedProcedureIndependentScripts property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStoredProcedureIndependentScripts() {
		return storedProcedureIndependentScripts;
	}

	/**
	 * Sets the value of the storedProcedureIndependentScripts property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStoredProcedureIndependentScripts(String value) {
		this.storedProcedureIndependentScripts = value;
	}

	/**
	 * Gets the value of the storedProcedureDependentScripts property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStoredProcedureDependentScripts() {
		return storedProcedureDependentScripts;
	}

	/**
	 * Sets the value of the storedProcedureDependentScripts property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStoredProcedureDependentScripts(String value) {
		this.storedProcedureDependentScripts = value;
	}

	/**
	 * Gets the value of the sysScripts property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSysScripts() {
		return sysScripts;
	}

	/**
	 * Sets the value of the sysScripts property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSysScripts(String value) {
		this.sysScripts = value;
	}

	/**
	 * Gets the value of the params property.
	 * 
	 * @return possible object is {@link Params }
	 * 
	 */
	public Params getParams() {
		return params;
	}

	/**
	 * Sets the value of the params property.
	 * 
	 * @param value
	 *            allowed object is {@link Params }
	 * 
	 */
	public void setParams(Params value) {
		this.params = value;
	}

	/**
	 * Gets the value of the to property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTo() {
		return to;
	}

	/**
	 * Sets the value of the to property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTo(String value) {
		this.to = value;
	}

	/**
	 * Gets the value of the from property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Sets the value of the from property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFrom(String value) {
		this.from = value;
	}

}
