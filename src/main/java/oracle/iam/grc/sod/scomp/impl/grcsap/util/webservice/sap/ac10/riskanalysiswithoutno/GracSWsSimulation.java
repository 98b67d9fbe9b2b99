/*
 * JAXB bean for one simulation entry: a connector, an object type and a nested GracTSimobjLst of
 * ids, sent in the request as an item of GracTWsSimulation.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A simulation: objects of a type (ROL, PRF) on a connector added to the analysed users.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsSimulation")
public class GracSWsSimulation {

    @XmlElement(name = "Connector")
    protected String connector;

    /**
     * With field access JAXB reads this field directly when marshalling, so a type set through the
     * setter reaches the request.
     */
    @XmlElement(name = "Simuobtype")
    protected String simuobtype;

    @XmlElement(name = "SimuobjidLst")
    protected GracTSimobjLst simuobjidLst;

    public String getConnector() {
        return connector;
    }

    public void setConnector(String value) {
        this.connector = value;
    }

    public void setSimuobtype(String value) {
        this.simuobtype = value;
    }

    public GracTSimobjLst getSimuobjidLst() {
        return simuobjidLst;
    }

    public void setSimuobjidLst(GracTSimobjLst value) {
        this.simuobjidLst = value;
    }
}
