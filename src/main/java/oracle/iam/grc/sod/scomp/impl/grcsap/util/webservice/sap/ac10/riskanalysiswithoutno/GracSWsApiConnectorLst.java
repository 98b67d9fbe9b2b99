/*
 * JAXB bean for one entry of GracTWsApiConnectorLst.getItem, holding a single connector name in
 * the Connector element; with field access the annotation on the field, not the accessors, drives
 * marshalling.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A connector (the system, e.g. ERP100) the analysis covers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiConnectorLst")
public class GracSWsApiConnectorLst {

    @XmlElement(name = "Connector")
    protected String connector;

    public String getConnector() {
        return connector;
    }

    public void setConnector(String value) {
        this.connector = value;
    }
}
