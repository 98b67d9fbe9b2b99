/*
 * JAXB list wrapper for the ids to analyse, each written as an unannotated item element.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The objects (user ids) to analyse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiObjidLst")
public class GracTWsApiObjidLst {

    protected List<GracSWsApiObjidLst> item;

    public List<GracSWsApiObjidLst> getItem() {
        // Made on first call, so getItem never returns null and entries added to the returned list
        // are the ones marshalled.
        if (item == null) {
            item = new ArrayList<GracSWsApiObjidLst>();
        }
        return item;
    }
}
