/*
 * JAXB bean for one entry of GracTWsApiObjidLst.getItem, carrying a single id in the Objid
 * element; field access lets JAXB read and write the field directly.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object (a user id) to analyse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiObjidLst")
public class GracSWsApiObjidLst {

    @XmlElement(name = "Objid")
    protected String objid;

    public String getObjid() {
        return objid;
    }

    public void setObjid(String value) {
        this.objid = value;
    }
}
