/*
 * JAXB bean for one simulated object entry; field access maps the Simuobjid element straight onto
 * the field, without the accessors.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object (a role or profile id) added in the simulation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSSimobjLst")
public class GracSSimobjLst {

    /**
     * When this is null JAXB writes no Simuobjid element.
     */
    @XmlElement(name = "Simuobjid")
    protected String simuobjid;

    public String getSimuobjid() {
        return simuobjid;
    }

    public void setSimuobjid(String value) {
        this.simuobjid = value;
    }
}
