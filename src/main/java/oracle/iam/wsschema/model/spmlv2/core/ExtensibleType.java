package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Base of the SPML types: any elements and attributes beyond those a subtype declares.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensibleType", propOrder = { "any" })
public class ExtensibleType implements Serializable {

	// Elements of a type the context knows are unmarshalled to their classes, others stay DOM
	// Elements.
	@XmlAnyElement(lax = true)
	protected List<Object> any;
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}

	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}
}
