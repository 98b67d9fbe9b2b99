/*
 * JAXB list wrapper for simulated ids; with no XmlElement annotation each entry is written as an
 * element named after the field, item.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The objects added in a simulation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTSimobjLst")
public class GracTSimobjLst {

    protected List<GracSSimobjLst> item;

    public List<GracSSimobjLst> getItem() {
        // Created on first access, so getItem never returns null and callers add entries to the
        // returned list itself.
        if (item == null) {
            item = new ArrayList<GracSSimobjLst>();
        }
        return item;
    }
}
