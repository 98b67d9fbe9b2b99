package oracle.iam.upgrade.metadata;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the upgrade metadata elements, so that a JAXBContext on this package finds them.
 */
@XmlRegistry
public class ObjectFactory {

	public UpgradeTrains createUpgradeTrains() {
		return new UpgradeTrains();
	}

	public Train createTrain() {
		return new Train();
	}

	public UpgradeScripts createUpgradeScripts() {
		return new UpgradeScripts();
	}

	public Params createParams() {
		return new Params();
	}

	public Params.Param createParamsParam() {
		return new Params.Param();
	}
}
