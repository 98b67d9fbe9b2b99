package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The organizational values to apply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsOrgVal")
public class GracTWsOrgVal {
}
