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
 * Clase Java para CapabilityType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CapabilityType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}appliesTo" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="namespaceURI" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="location" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CapabilityType", propOrder = { "appliesTo" })
public class CapabilityType extends ExtensibleType implements Serializable {

	// Zero or more appliesTo elements. JAXB fills this field directly when unmarshalling, so it
	// stays null until the document has an appliesTo or the getter is called.
	protected List<SchemaEntityRefType> appliesTo;
	// namespaceURI and location are optional anyURI attributes held as plain Strings. The setters
	// do not check them, and they are left out of the XML while null.
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String namespaceURI;
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String location;

	/**
	 * Gets the value of the appliesTo property. This accessor method returns a
	 * reference to the live list, not a snapshot. Therefore any modification
	 * you make to the returned list will be present inside the JAXB
	 * object. This is why there is not a <CODE>set</CODE> method for the
	 * appliesTo property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAppliesTo().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SchemaEntityRefType }
	 * 
	 * 
	 */
	public List<SchemaEntityRefType> getAppliesTo() {
		// Creating the list on first access means callers never see null. An empty list marshals
		// the same as an absent one, with no appliesTo elements.
		if (appliesTo == null) {
			appliesTo = new ArrayList<SchemaEntityRefType>();
		}
		return this.appliesTo;
	}

	/**
	 * Obtiene el valor de la propiedad namespaceURI.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNamespaceURI() {
		return namespaceURI;
	}

	/**
	 * Define el valor de la propiedad namespaceURI.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNamespaceURI(String value) {
		this.namespaceURI = value;
	}

	/**
	 * Obtiene el valor de la propiedad location.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Define el valor de la propiedad location.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocation(String value) {
		this.location = value;
	}

}
