package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para ModifyResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ModifyResponseType">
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
@XmlType(name = "ModifyResponseType", propOrder = { "pso" })
public class ModifyResponseType extends ResponseType implements Serializable {

	// Optional pso element, written after the inherited errorMessage and capabilityData. A null
	// means no object is returned, and the getter passes it through unchanged.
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
