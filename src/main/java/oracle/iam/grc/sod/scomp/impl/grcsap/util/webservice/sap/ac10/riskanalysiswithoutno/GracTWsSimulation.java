/*
 * JAXB list wrapper for the simulations of a request, each written as an unannotated item element.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The simulations of the analysis.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsSimulation")
public class GracTWsSimulation {

    protected List<GracSWsSimulation> item;

    public List<GracSWsSimulation> getItem() {
        // Built on first access, so getItem never returns null and simulations added to the
        // returned list are marshalled.
        if (item == null) {
            item = new ArrayList<GracSWsSimulation>();
        }
        return item;
    }
}
