/*
 * JAXB binding of the object a request acts on: a required guid attribute and an optional target
 * kind.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PSO")
public class PSO implements Serializable {

    @XmlAttribute(required = true)
    protected String guid;
    /**
     * An enum written as an attribute in its text form, such as "role"; left out while null.
     */
    @XmlAttribute
    protected Target target;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target value) {
        this.target = value;
    }
}
