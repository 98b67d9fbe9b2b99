package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The report types asked for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsReportType")
public class GracTWsReportType {
}
