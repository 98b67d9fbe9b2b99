package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The risks to restrict the analysis to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsRiskId")
public class GracTWsRiskId {
}
