/*
 * JAXB bean the service fills into the MsgReturn holder after a call; all three parts are plain
 * strings, so a message number or type must be compared as text.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The service's message: number, type and text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiMessage")
public class GracSWsApiMessage {

    @XmlElement(name = "MsgNo")
    protected String msgNo;

    /**
     * The type is kept as the service sent it, with no check or mapping here, and any of the three
     * elements missing from the response leaves its field null.
     */
    @XmlElement(name = "MsgType")
    protected String msgType;

    @XmlElement(name = "MsgStatement")
    protected String msgStatement;

    public String getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(String value) {
        this.msgNo = value;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String value) {
        this.msgType = value;
    }

    public String getMsgStatement() {
        return msgStatement;
    }

    public void setMsgStatement(String value) {
        this.msgStatement = value;
    }
}
