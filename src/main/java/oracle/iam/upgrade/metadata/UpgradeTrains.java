package oracle.iam.upgrade.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}Train" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "train" })
@XmlRootElement(name = "UpgradeTrains")
public class UpgradeTrains {

	// The list is never assigned from outside the class. JAXB fills it through the field on
	// unmarshal, and callers add to it through getTrain().
	@XmlElement(name = "Train", required = true)
	protected List<Train> train;

	/**
	 * Gets the value of the train property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the train property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTrain().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Train }
	 * 
	 * 
	 */
	public List<Train> getTrain() {
		// The list is created lazily, so getTrain() never returns null. An empty list writes no
		// Train elements, even though the element is declared required.
		if (train == null) {
			train = new ArrayList<>();
		}
		return this.train;
	}

}
