/*
 * Maps a selection clause: the required path attribute, an optional namespaceURI, and child
 * namespacePrefixMap elements that bind the prefixes used in path.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Selects a component of a PSO by a path, whose prefixes namespacePrefixMap binds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectionType", propOrder = { "namespacePrefixMap" })
public class SelectionType extends QueryClauseType implements Serializable {

	// With no @XmlElement, the field name namespacePrefixMap becomes the element name, with one
	// element per list entry, qualified in the core namespace set by the package's XmlSchema.
	protected List<NamespacePrefixMappingType> namespacePrefixMap;
	@XmlAttribute(required = true)
	protected String path;
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String namespaceURI;

	// Creates the list on the first call and returns the live list, so callers add mappings to it
	// directly; there is no setter.
	public List<NamespacePrefixMappingType> getNamespacePrefixMap() {
		if (namespacePrefixMap == null) {
			namespacePrefixMap = new ArrayList<NamespacePrefixMappingType>();
		}
		return this.namespacePrefixMap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String value) {
		this.namespaceURI = value;
	}
}
