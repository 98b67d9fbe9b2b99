/*
 * JAXB list wrapper the response's risk rows are unmarshalled into, each item element becoming a
 * GracSWsApiRiskData.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The risks found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiRiskData")
public class GracTWsApiRiskData {

    protected List<GracSWsApiRiskData> item;

    public List<GracSWsApiRiskData> getItem() {
        // A response without rows still gives an empty list rather than null, so callers can
        // iterate without a null check.
        if (item == null) {
            item = new ArrayList<GracSWsApiRiskData>();
        }
        return item;
    }
}
