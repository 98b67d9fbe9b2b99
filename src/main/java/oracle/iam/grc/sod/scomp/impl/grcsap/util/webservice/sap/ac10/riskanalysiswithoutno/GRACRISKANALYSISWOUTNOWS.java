/*
 * JAX-WS port type for one document-style operation: the request wrapper carries the analysis
 * selectors (connectors, user ids, simulations, risk and rule filters, report options), and the
 * answer comes back through two OUT holders instead of a return value. A port from
 * Service.getBinding is a BindingProvider, so WsClientUtil.setCredentials can set its address and
 * credentials before gracIdmRiskWoutNoServices is called; afterwards msgReturn holds the service's
 * message and riskAnalysisWithoutNoData the list of risk rows.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The port type of the risk analysis web service: a risk analysis of users, with or without
 * simulated roles and profiles, that answers the risks found.
 */
@WebService(name = "GRAC_RISK_ANALYSIS_WOUT_NO_WS", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
@XmlSeeAlso({ GracTWsApiRiskData.class })
public interface GRACRISKANALYSISWOUTNOWS {

    // JAX-WS builds the SOAP request and reads the response by the action URI and the wrapper
    // class names, so these must match the WSDL and the wrapper classes of this package; the empty
    // targetNamespace on each WebParam writes the parameter elements without a namespace. The
    // caller passes empty Holder objects for the two OUT parameters and reads their value fields
    // once the call returns.
    @WebMethod(operationName = "GracIdmRiskWoutNoServices", action = "urn:sap-com:document:sap:soap:functions:mc-style:GRAC_RISK_ANALYSIS_WOUT_NO_WS:GracIdmRiskWoutNoServicesRequest")
    @RequestWrapper(localName = "GracIdmRiskWoutNoServices", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracIdmRiskWoutNoServices")
    @ResponseWrapper(localName = "GracIdmRiskWoutNoServicesResponse", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracIdmRiskWoutNoServicesResponse")
    void gracIdmRiskWoutNoServices(
        @WebParam(name = "AddlAttrib", targetNamespace = "") GracTWsAddlAttrib addlAttrib,
        @WebParam(name = "ApplicationType", targetNamespace = "") String applicationType,
        @WebParam(name = "BusinessProc", targetNamespace = "") String businessProc,
        @WebParam(name = "ApiConnectorLst", targetNamespace = "") GracTWsApiConnectorLst apiConnectorLst,
        @WebParam(name = "HitCount", targetNamespace = "") Integer hitCount,
        @WebParam(name = "Language", targetNamespace = "") String language,
        @WebParam(name = "ApiObjidLst", targetNamespace = "") GracTWsApiObjidLst apiObjidLst,
        @WebParam(name = "ObjectType", targetNamespace = "") String objectType,
        @WebParam(name = "OrgLevel", targetNamespace = "") String orgLevel,
        @WebParam(name = "OrgRule", targetNamespace = "") GracTWsOrgRule orgRule,
        @WebParam(name = "OrgVal", targetNamespace = "") GracTWsOrgVal orgVal,
        @WebParam(name = "ReportFormat", targetNamespace = "") String reportFormat,
        @WebParam(name = "ReportType", targetNamespace = "") GracTWsReportType reportType,
        @WebParam(name = "RiskId", targetNamespace = "") GracTWsRiskId riskId,
        @WebParam(name = "RiskLevel", targetNamespace = "") String riskLevel,
        @WebParam(name = "RoleType", targetNamespace = "") String roleType,
        @WebParam(name = "RuleId", targetNamespace = "") String ruleId,
        @WebParam(name = "RuleSetId", targetNamespace = "") String ruleSetId,
        @WebParam(name = "Simulation", targetNamespace = "") GracTWsSimulation simulation,
        @WebParam(name = "SimulationRiskOnly", targetNamespace = "") String simulationRiskOnly,
        @WebParam(name = "UserGroup", targetNamespace = "") String userGroup,
        @WebParam(name = "UserType", targetNamespace = "") String userType,
        @WebParam(name = "MsgReturn", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<GracSWsApiMessage> msgReturn,
        @WebParam(name = "RiskAnalysisWithoutNoData", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData);
}
