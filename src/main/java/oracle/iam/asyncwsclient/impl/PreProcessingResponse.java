/*
 * Root element preProcessingResponse: the base result plus a required requestData element that
 * returns request data to the caller.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "requestData" })
@XmlRootElement(name = "preProcessingResponse")
public class PreProcessingResponse extends BasicResponse implements Serializable {

    // Written after the inherited errorMessage, because JAXB writes superclass elements first.
    @XmlElement(required = true)
    protected RequestData requestData;

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData value) {
        this.requestData = value;
    }

}
