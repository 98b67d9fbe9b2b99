/*
 * JAXB list wrapper for the connectors of a request, each written as an unannotated item element.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The connectors the analysis covers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiConnectorLst")
public class GracTWsApiConnectorLst {

    protected List<GracSWsApiConnectorLst> item;

    public List<GracSWsApiConnectorLst> getItem() {
        // Created lazily, so getItem never returns null and additions to the returned list go
        // straight into the request.
        if (item == null) {
            item = new ArrayList<GracSWsApiConnectorLst>();
        }
        return item;
    }
}
