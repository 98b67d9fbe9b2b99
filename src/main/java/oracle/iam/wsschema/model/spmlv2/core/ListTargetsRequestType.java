package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para ListTargetsRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ListTargetsRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;attribute name="profile" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTargetsRequestType")
public class ListTargetsRequestType extends RequestType implements Serializable {

	/**
	 * The only field this request adds to its base. It is an optional anyURI attribute held as a
	 * String, the setter does not check it, and it is left out of the XML while null.
	 */
	@XmlAttribute
	@XmlSchemaType(name = "anyURI")
	protected String profile;

	/**
	 * Obtiene el valor de la propiedad profile.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProfile() {
		return profile;
	}

	/**
	 * Define el valor de la propiedad profile.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProfile(String value) {
		this.profile = value;
	}

}
