/*
 * Payload of a request. propOrder fixes the child order as modifications, pluginData, pso,
 * relations. Only pso is required; the other parts are left out of the XML while null. Each setter
 * replaces a whole part.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestData", propOrder = { "modifications", "pluginData", "pso", "relations" })
public class RequestData implements Serializable {

    protected Modifications modifications;
    protected PluginData    pluginData;
    // The object the request acts on: its guid and optional target kind.
    @XmlElement(required = true)
    protected PSO           pso;
    protected Relations     relations;

    public Modifications getModifications() {
        return modifications;
    }

    public void setModifications(Modifications value) {
        this.modifications = value;
    }

    public PluginData getPluginData() {
        return pluginData;
    }

    public void setPluginData(PluginData value) {
        this.pluginData = value;
    }

    public PSO getPso() {
        return pso;
    }

    public void setPso(PSO value) {
        this.pso = value;
    }

    public Relations getRelations() {
        return relations;
    }

    public void setRelations(Relations value) {
        this.relations = value;
    }

}
