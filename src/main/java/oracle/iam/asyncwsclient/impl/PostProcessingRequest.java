/*
 * Root element postProcessingRequest: the base request plus a correlationID attribute.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "postProcessingRequest")
public class PostProcessingRequest extends BasicRequest implements Serializable {

    /**
     * Optional and left out while null. BasicResponse has an attribute of the same name.
     */
    @XmlAttribute
    protected String correlationID;

    public String getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(String value) {
        this.correlationID = value;
    }

}
