/*
 * Stand-in for the SOAP risk analysis server: a JAX-WS endpoint of the risk analysis web service
 * on the address of setting grc.soap.url. It holds, in this JVM, the risks it is given (a risk, its
 * rule and action, and the roles "connector~role" whose combination makes it) and answers an
 * analysis with a row for each analysed user, risk whose roles the simulated roles and profiles
 * all cover, and role of that risk.
 */
package riskanalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.*;

@WebService(endpointInterface = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GRACRISKANALYSISWOUTNOWS",
            serviceName = "service", portName = "binding", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
public class RiskAnalysisEndpoint implements GRACRISKANALYSISWOUTNOWS {

    /** Each risk: risk id, rule id, action, then its roles. */
    private static final List<String[]> RISKS = new ArrayList<String[]>();

    private Endpoint endpoint;

    public static synchronized void addRisk(String riskId, String ruleId, String action, String... roles) {
        List<String> risk = new ArrayList<String>(Arrays.asList(riskId, ruleId, action));
        risk.addAll(Arrays.asList(roles));
        RISKS.add(risk.toArray(new String[0]));
    }

    public void start() {
        endpoint = Endpoint.publish(System.getProperty("grc.soap.url"), this);
    }

    public void stop() {
        endpoint.stop();
    }

    public void gracIdmRiskWoutNoServices(GracTWsAddlAttrib addlAttrib, String applicationType, String businessProc,
            GracTWsApiConnectorLst apiConnectorLst, Integer hitCount, String language, GracTWsApiObjidLst apiObjidLst,
            String objectType, String orgLevel, GracTWsOrgRule orgRule, GracTWsOrgVal orgVal, String reportFormat,
            GracTWsReportType reportType, GracTWsRiskId riskId, String riskLevel, String roleType, String ruleId,
            String ruleSetId, GracTWsSimulation simulation, String simulationRiskOnly, String userGroup, String userType,
            Holder<GracSWsApiMessage> msgReturn, Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData) {
        Set<String> users = new LinkedHashSet<String>();
        if (apiObjidLst != null) {
            for (GracSWsApiObjidLst user : apiObjidLst.getItem()) {
                if (user.getObjid() != null) {
                    users.add(user.getObjid());
                }
            }
        }
        Set<String> roles = new HashSet<String>();
        if (simulation != null) {
            for (GracSWsSimulation simulated : simulation.getItem()) {
                for (GracSSimobjLst object : simulated.getSimuobjidLst().getItem()) {
                    roles.add(simulated.getConnector() + "~" + object.getSimuobjid());
                }
            }
        }
        GracTWsApiRiskData data = new GracTWsApiRiskData();
        GracSWsApiMessage message = new GracSWsApiMessage();
        if (users.isEmpty()) {
            message.setMsgNo("1");
            message.setMsgType("E");
            message.setMsgStatement("No user to analyse");
        } else {
            synchronized (RiskAnalysisEndpoint.class) {
                for (String user : users) {
                    for (String[] risk : RISKS) {
                        List<String> riskRoles = Arrays.asList(risk).subList(3, risk.length);
                        if (roles.containsAll(riskRoles)) {
                            for (String role : riskRoles) {
                                GracSWsApiRiskData row = new GracSWsApiRiskData();
                                row.setObjectId(user);
                                row.setRoleId(role.substring(role.indexOf('~') + 1));
                                row.setRiskid(risk[0]);
                                row.setRuleid(risk[1]);
                                row.setAction(risk[2]);
                                data.getItem().add(row);
                            }
                        }
                    }
                }
            }
            message.setMsgNo("0");
            message.setMsgType("S");
            message.setMsgStatement(data.getItem().size() + " risk rows for " + users.size() + " users");
        }
        msgReturn.value = message;
        riskAnalysisWithoutNoData.value = data;
    }
}
