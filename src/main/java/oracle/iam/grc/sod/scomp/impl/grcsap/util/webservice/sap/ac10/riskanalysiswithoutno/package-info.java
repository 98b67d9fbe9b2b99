/**
 * Client classes of the risk analysis web service (GRAC_RISK_ANALYSIS_WOUT_NO_WS.WSDL), in the
 * form a JAX-WS generator gives them: the service, its port type and the types of its operation.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:sap-com:document:sap:soap:functions:mc-style")
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;
