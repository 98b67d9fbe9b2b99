/*
 * Maps one target: its targetID and profile attributes, plus its capability entries, which the XML
 * nests inside a capabilities wrapper element.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One target of a listTargets response: its ID, profile and capabilities.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TargetType", propOrder = { "capability" })
public class TargetType extends ExtensibleType implements Serializable {

	// @XmlElementWrapper produces <capabilities><capability/>…</capabilities>; without it, each
	// capability would sit directly under the target element.
	@XmlElementWrapper(name = "capabilities")
	@XmlElement(name = "capability")
	protected List<CapabilityType> capability;
	@XmlAttribute
	protected String targetID;
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String profile;

	// Creates the list lazily, so a target read with no capabilities wrapper returns an empty,
	// modifiable list instead of null.
	public List<CapabilityType> getCapability() {
		if (capability == null) {
			capability = new ArrayList<CapabilityType>();
		}
		return this.capability;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String value) {
		this.targetID = value;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String value) {
		this.profile = value;
	}
}
