package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PolicySteps complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PolicySteps"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}parallelSteps" minOccurs="0"/&gt;
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Policy}sequentialSteps" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicySteps", propOrder = { "parallelSteps", "sequentialSteps" })
public class PolicySteps implements Serializable {

	// Both fields are optional and independent. Either, both or neither may be set. When both are
	// set, parallelSteps is always written first because of propOrder.
	protected PolicySteps.ParallelSteps parallelSteps;
	protected PolicySteps.SequentialSteps sequentialSteps;

	/**
	 * parallelSteps defines the parallel execution of steps
	 * 
	 * @return possible object is {@link PolicySteps.ParallelSteps }
	 * 
	 */
	public PolicySteps.ParallelSteps getParallelSteps() {
		return parallelSteps;
	}

	/**
	 * Sets the value of the parallelSteps property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps.ParallelSteps }
	 * 
	 */
	public void setParallelSteps(PolicySteps.ParallelSteps value) {
		this.parallelSteps = value;
	}

	/**
	 * sequentialSteps defines the execution of steps in sequence
	 * 
	 * @return possible object is {@link PolicySteps.SequentialSteps }
	 * 
	 */
	public PolicySteps.SequentialSteps getSequentialSteps() {
		return sequentialSteps;
	}

	/**
	 * Sets the value of the sequentialSteps property.
	 * 
	 * @param value
	 *            allowed object is {@link PolicySteps.SequentialSteps }
	 * 
	 */
	public void setSequentialSteps(PolicySteps.SequentialSteps value) {
		this.sequentialSteps = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "stepName" })
	public static class ParallelSteps implements Serializable {

		// The element name is "stepName", qualified in the Policy namespace. Each list entry
		// becomes one stepName element, in list order.
		@XmlElement(required = true)
		protected List<String> stepName;

		/**
		 * Gets the value of the stepName property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the stepName property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getStepName().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link String }
		 * 
		 * 
		 */
		public List<String> getStepName() {
			// The list is created lazily, so getStepName() never returns null. An empty list
			// writes no stepName elements.
			if (stepName == null) {
				stepName = new ArrayList<>();
			}
			return this.stepName;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "stepName" })
	public static class SequentialSteps implements Serializable {

		// This has the same shape as ParallelSteps. Only the enclosing element name,
		// sequentialSteps, tells the two apart in the XML.
		@XmlElement(required = true)
		protected List<String> stepName;

		/**
		 * Gets the value of the stepName property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the stepName property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getStepName().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link String }
		 * 
		 * 
		 */
		public List<String> getStepName() {
			// The list is created lazily, so getStepName() never returns null. List order is the
			// order in which the step names are written.
			if (stepName == null) {
				stepName = new ArrayList<>();
			}
			return this.stepName;
		}

	}

}
