package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para NamespacePrefixMappingType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="NamespacePrefixMappingType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;attribute name="prefix" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="namespace" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamespacePrefixMappingType")
public class NamespacePrefixMappingType extends ExtensibleType implements Serializable {

	/**
	 * Both prefix and namespace are required attributes, yet the setters accept null, so a mapping
	 * needs both set before it is marshalled. Both values are plain Strings that the setters do
	 * not check.
	 */
	@XmlAttribute(required = true)
	protected String prefix;
	@XmlAttribute(required = true)
	protected String namespace;

	/**
	 * Obtiene el valor de la propiedad prefix.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Define el valor de la propiedad prefix.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPrefix(String value) {
		this.prefix = value;
	}

	/**
	 * Obtiene el valor de la propiedad namespace.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Define el valor de la propiedad namespace.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNamespace(String value) {
		this.namespace = value;
	}

}
