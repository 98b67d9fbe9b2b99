package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para AddResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AddResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}pso" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddResponseType", propOrder = { "pso" })
public class AddResponseType extends ResponseType implements Serializable {

	// Optional pso element, written after the inherited errorMessage and capabilityData elements.
	// A null here means the response carries no object, and the getter returns it unchanged.
	protected PSOType pso;

	/**
	 * Obtiene el valor de la propiedad pso.
	 * 
	 * @return possible object is {@link PSOType }
	 * 
	 */
	public PSOType getPso() {
		return pso;
	}

	/**
	 * Define el valor de la propiedad pso.
	 * 
	 * @param value
	 *            allowed object is {@link PSOType }
	 * 
	 */
	public void setPso(PSOType value) {
		this.pso = value;
	}

}
