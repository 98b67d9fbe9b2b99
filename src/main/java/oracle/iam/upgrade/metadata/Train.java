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
 * Java class for anonymous complex type: one upgrade train, the scripts of each step from one
 * release to the next.
 * 
 * <pre>
 * &lt;element name="Train"&gt;
 *   &lt;complexType&gt;
 *     &lt;sequence&gt;
 *       &lt;element ref="{}UpgradeScripts" maxOccurs="unbounded"/&gt;
 *     &lt;/sequence&gt;
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "upgradeScripts" })
@XmlRootElement(name = "Train")
public class Train {

	@XmlElement(name = "UpgradeScripts", required = true)
	protected List<UpgradeScripts> upgradeScripts;

	public List<UpgradeScripts> getUpgradeScripts() {
		if (upgradeScripts == null) {
			upgradeScripts = new ArrayList<>();
		}
		return this.upgradeScripts;
	}

}
