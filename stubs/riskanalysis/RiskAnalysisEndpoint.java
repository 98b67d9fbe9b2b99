/*
 * Stand-in for the SOAP risk analysis server: a JAX-WS endpoint of the risk analysis web service
 * on the address of setting grc.soap.url (port 0: a free one, which it then writes into the setting) that lets in the user of settings grc.user / grc.password
 * (HTTP basic authentication) and refuses others with a fault. It holds, in this JVM, the risks it is given (a risk, its
 * rule and action, and the roles "connector~role" whose combination makes it) and answers an
 * analysis with a row for each analysed user, risk whose roles the simulated roles and profiles
 * all cover, and role of that risk.
 */
package riskanalysis;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import com.sun.net.httpserver.HttpServer;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.*;

@WebService(endpointInterface = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GRACRISKANALYSISWOUTNOWS",
            serviceName = "service", portName = "binding", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
public class RiskAnalysisEndpoint implements GRACRISKANALYSISWOUTNOWS {

    /** Each risk: risk id, rule id, action, then its roles. */
    private static final List<String[]> RISKS = new ArrayList<String[]>();

    private HttpServer server;
    private Endpoint endpoint;

    @Resource
    private WebServiceContext context;

    public static synchronized void addRisk(String riskId, String ruleId, String action, String... roles) {
        List<String> risk = new ArrayList<String>(Arrays.asList(riskId, ruleId, action));
        risk.addAll(Arrays.asList(roles));
        RISKS.add(risk.toArray(new String[0]));
    }

    public void start() throws IOException {
        URI uri = URI.create(System.getProperty("grc.soap.url"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.start();
        endpoint = Endpoint.create(this);
        endpoint.publish(server.createContext(uri.getPath()));
        System.setProperty("grc.soap.url", "http://" + uri.getHost() + ":" + server.getAddress().getPort() + uri.getPath());
    }

    public void stop() {
        endpoint.stop();
        server.stop(0);
    }

    public void gracIdmRiskWoutNoServices(GracTWsAddlAttrib addlAttrib, String applicationType, String businessProc,
            GracTWsApiConnectorLst apiConnectorLst, Integer hitCount, String language, GracTWsApiObjidLst apiObjidLst,
            String objectType, String orgLevel, GracTWsOrgRule orgRule, GracTWsOrgVal orgVal, String reportFormat,
            GracTWsReportType reportType, GracTWsRiskId riskId, String riskLevel, String roleType, String ruleId,
            String ruleSetId, GracTWsSimulation simulation, String simulationRiskOnly, String userGroup, String userType,
            Holder<GracSWsApiMessage> msgReturn, Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData) {
        List<String> authorization = ((Map<String, List<String>>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS)).get("Authorization");
        String signIn = System.getProperty("grc.user") + ":" + System.getProperty("grc.password");
        if (authorization == null || !authorization.contains("Basic " + Base64.getEncoder().encodeToString(signIn.getBytes(StandardCharsets.UTF_8)))) {
            throw new WebServiceException("Not authorized");
        }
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
