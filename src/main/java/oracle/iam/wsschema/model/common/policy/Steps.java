package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Steps complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Steps"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}validation" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}preProcessing" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}approval" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}postProcessing" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}completion" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Steps", propOrder = { "validation", "preProcessing", "approval", "postProcessing", "completion" })
public class Steps implements Serializable {

	// Each phase is optional and left out when null. The names come from the fields, and propOrder
	// writes them as validation, preProcessing, approval, postProcessing, completion.
	protected PolicySteps validation;
	protected PolicySteps preProcessing;
	protected PolicySteps approval;
	protected PolicySteps postProcessing;
	// Every phase shares the PolicySteps type, so each phase may hold parallel steps, sequential
	// steps, or both.
	protected PolicySteps completion;

	/**
	 * Validation steps before the provisioning operations are processed
	 * 
	 * @return possible object is {@link PolicySteps }
	 * 
	 */
	public PolicySteps getValidation() {
		return validation;
	}

	/**
	 * Sets the value of the validation property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps }
	 * 
	 */
	public void setValidation(PolicySteps value) {
		this.validation = value;
	}

	/**
	 * PreProcessing steps after the validation operations have been successfully
	 * completed
	 * 
	 * @return possible object is {@link PolicySteps }
	 * 
	 */
	public PolicySteps getPreProcessing() {
		return preProcessing;
	}

	/**
	 * Sets the value of the preProcessing property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps }
	 * 
	 */
	public void setPreProcessing(PolicySteps value) {
		this.preProcessing = value;
	}

	/**
	 * Approval steps which are required to approve provisioning operations prior
	 * to the provisioning being initiated
	 * 
	 * @return possible object is {@link PolicySteps }
	 * 
	 */
	public PolicySteps getApproval() {
		return approval;
	}

	/**
	 * Sets the value of the approval property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps }
	 * 
	 */
	public void setApproval(PolicySteps value) {
		this.approval = value;
	}

	/**
	 * PostProcessing steps which run after the provisioning operations have been
	 * completed
	 * 
	 * @return possible object is {@link PolicySteps }
	 * 
	 */
	public PolicySteps getPostProcessing() {
		return postProcessing;
	}

	/**
	 * Sets the value of the postProcessing property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps }
	 * 
	 */
	public void setPostProcessing(PolicySteps value) {
		this.postProcessing = value;
	}

	/**
	 * Completion steps which are run to completely finish the provisioning
	 * operations
	 * 
	 * @return possible object is {@link PolicySteps }
	 * 
	 */
	public PolicySteps getCompletion() {
		return completion;
	}

	/**
	 * Sets the value of the completion property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps }
	 * 
	 */
	public void setCompletion(PolicySteps value) {
		this.completion = value;
	}

}
