package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para SchemaEntityRefType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SchemaEntityRefType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;attribute name="targetID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="entityName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="isContainer" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchemaEntityRefType")
public class SchemaEntityRefType extends ExtensibleType implements Serializable {

	/**
	 * All three attributes are optional and are left out of the XML while null. targetID and
	 * entityName are plain Strings that the setters do not check.
	 */
	@XmlAttribute
	protected String targetID;
	@XmlAttribute
	protected String entityName;
	@XmlAttribute
	protected Boolean isContainer;

	/**
	 * Obtiene el valor de la propiedad targetID.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTargetID() {
		return targetID;
	}

	/**
	 * Define el valor de la propiedad targetID.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTargetID(String value) {
		this.targetID = value;
	}

	/**
	 * Obtiene el valor de la propiedad entityName.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * Define el valor de la propiedad entityName.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEntityName(String value) {
		this.entityName = value;
	}

	/**
	 * Obtiene el valor de la propiedad isContainer.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsContainer() {
		// Returns the raw Boolean with no default, so an absent isContainer attribute reads as
		// null rather than false, unlike DeleteRequestType.isRecursive.
		return isContainer;
	}

	/**
	 * Define el valor de la propiedad isContainer.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsContainer(Boolean value) {
		this.isContainer = value;
	}

}
