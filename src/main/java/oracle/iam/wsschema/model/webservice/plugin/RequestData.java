package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for RequestData complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RequestData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="modifications" type="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}Modifications" minOccurs="0"/>
 *         &lt;element name="pluginData" type="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}PluginData" minOccurs="0"/>
 *         &lt;element name="pso" type="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}PSO"/>
 *         &lt;element name="relations" type="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}Relations" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestData", propOrder = { "modifications", "pluginData", "pso", "relations" })
public class RequestData implements Serializable {

    // propOrder fixes the order modifications, pluginData, pso, relations. It must follow the
    // schema sequence, or a validating reader rejects the output. Fields without XmlElement still
    // map as elements named after the field, because access is by field.
    protected Modifications modifications;
    protected PluginData    pluginData;
    // pso is the only mandatory child; the other three are optional, so null there means the
    // element was absent. Nothing checks pso when it is set, so a null pso marshals without the
    // element.
    @XmlElement(required = true)
    protected PSO           pso;
    protected Relations     relations;

    /**
     * Gets the value of the modifications property.
     * 
     * @return possible object is {@link Modifications }
     * 
     */
    public Modifications getModifications() {
        return modifications;
    }

    /**
     * Sets the value of the modifications property.
     * 
     * @param value allowed object is {@link Modifications }
     * 
     */
    public void setModifications(Modifications value) {
        this.modifications = value;
    }

    /**
     * Gets the value of the pluginData property.
     * 
     * @return possible object is {@link PluginData }
     * 
     */
    public PluginData getPluginData() {
        return pluginData;
    }

    /**
     * Sets the value of the pluginData property.
     * 
     * @param value allowed object is {@link PluginData }
     * 
     */
    public void setPluginData(PluginData value) {
        this.pluginData = value;
    }

    /**
     * Gets the value of the pso property.
     * 
     * @return possible object is {@link PSO }
     * 
     */
    public PSO getPso() {
        // This may return null after unmarshalling a document that left out pso, because required
        // elements are not checked by default.
        return pso;
    }

    /**
     * Sets the value of the pso property.
     * 
     * @param value allowed object is {@link PSO }
     * 
     */
    public void setPso(PSO value) {
        this.pso = value;
    }

    /**
     * Gets the value of the relations property.
     * 
     * @return possible object is {@link Relations }
     * 
     */
    public Relations getRelations() {
        return relations;
    }

    /**
     * Sets the value of the relations property.
     * 
     * @param value allowed object is {@link Relations }
     * 
     */
    public void setRelations(Relations value) {
        this.relations = value;
    }

}
