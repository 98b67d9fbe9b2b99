package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Policy complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Policy"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="policyName" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
 *         &lt;element name="policyType" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicyTypeList"/&gt;
 *         &lt;element name="description" type="{http://xmlns.oracle.com/idm/identity/LocalizedDescription}LocalizedString"/&gt;
 *         &lt;element name="directInvoke" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/&gt;
 *         &lt;element name="provisioningSteps" type="{http://xmlns.oracle.com/idm/identity/Policy}Steps" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}roles" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Policy", propOrder = { "policyName", "policyType", "description", "directInvoke", "provisioningSteps", "roles" })
public class Policy implements Serializable {

	// The value is stored as a plain String. The anyURI type is written to the generated schema
	// only, so setters accept any text without a format check.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String policyName;
	// Only the nine PolicyTypeList constants can be marshalled. An unknown value in the XML is not
	// one of these constants.
	@XmlElement(required = true)
	protected PolicyTypeList policyType;
	@XmlElement(required = true)
	protected LocalizedString description;
	// directInvoke, provisioningSteps and roles are optional and are left out when null. Their
	// element names come from the field names.
	@XmlSchemaType(name = "anyURI")
	protected String directInvoke;
	protected Steps provisioningSteps;
	// Field declaration order does not matter here. propOrder fixes the written sequence to
	// policyName, policyType, description, directInvoke, provisioningSteps, roles.
	protected RoleList roles;

	/**
	 * Gets the value of the policyName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPolicyName() {
		return policyName;
	}

	/**
	 * Sets the value of the policyName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPolicyName(String value) {
		this.policyName = value;
	}

	/**
	 * Gets the value of the policyType property.
	 * 
	 * @return possible object is {@link PolicyTypeList }
	 * 
	 */
	public PolicyTypeList getPolicyType() {
		return policyType;
	}

	/**
	 * Sets the value of the policyType property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicyTypeList }
	 * 
	 */
	public void setPolicyType(PolicyTypeList value) {
		this.policyType = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link LocalizedString }
	 * 
	 */
	public LocalizedString getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link LocalizedString }
	 * 
	 */
	public void setDescription(LocalizedString value) {
		this.description = value;
	}

	/**
	 * Gets the value of the directInvoke property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDirectInvoke() {
		return directInvoke;
	}

	/**
	 * Sets the value of the directInvoke property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDirectInvoke(String value) {
		this.directInvoke = value;
	}

	/**
	 * provisioningSteps in policy
	 * 
	 * @return possible object is {@link Steps }
	 * 
	 */
	public Steps getProvisioningSteps() {
		return provisioningSteps;
	}

	/**
	 * Sets the value of the provisioningSteps property.
	 * 
	 * @param value
	 *            allowed object is {@link Steps }
	 * 
	 */
	public void setProvisioningSteps(Steps value) {
		this.provisioningSteps = value;
	}

	/**
	 * Gets the value of the roles property.
	 * 
	 * @return possible object is {@link RoleList }
	 * 
	 */
	public RoleList getRoles() {
		return roles;
	}

	/**
	 * Sets the value of the roles property.
	 * 
	 * @param value
	 *            allowed object is {@link RoleList }
	 * 
	 */
	public void setRoles(RoleList value) {
		this.roles = value;
	}

}
