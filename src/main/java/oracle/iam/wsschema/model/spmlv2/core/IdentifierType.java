/*
 * Extends ExtensibleType's open content with one optional attribute, written as ID in XML and held
 * in the field id.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the identifiers: the ID attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType")
public class IdentifierType extends ExtensibleType implements Serializable {

	/**
	 * The attribute is not required, so an element without ID unmarshals with id left null.
	 */
	@XmlAttribute(name = "ID")
	protected String id;

	public String getID() {
		return id;
	}

	public void setID(String value) {
		this.id = value;
	}
}
