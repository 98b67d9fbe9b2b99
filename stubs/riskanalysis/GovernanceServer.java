/*
 * Stand-in for the access governance server's REST service: the JDK's HTTP server on the address
 * of setting grc.rest.url (port 0: a free one, which it then writes into the setting), answering its actions (Authenticate, DataSourceListQuery, PolicyQuery,
 * ControlQuery, StartAsyncSimulation, AnalysisSummaryQuery, ConflictListQuery,
 * UserProvisioningRequest) with Atom feeds inside the service's <ns:return> element. It signs in
 * the user of settings grc.user / grc.password and holds, in this JVM, the data sources (with their
 * access types) and the SoD policies (accesses that conflict) it is given; an analysis finds the
 * policies whose accesses the analysed accesses all cover.
 */
package riskanalysis;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The real governance service is a separate remote server. This stub instead runs the JDK's HTTP
 * server inside the caller's JVM and answers from static collections that last until the JVM
 * exits. Those collections hold the data sources, policies, session tokens and analyses. Its
 * asynchronous analyses run one at a time on a single executor thread, and a session token it has
 * issued stays valid until the JVM ends.
 */
public class GovernanceServer {

    /** Data source name to its id and its access types (name to id). */
    private static final Map<String, Object[]> DATA_SOURCES = new LinkedHashMap<String, Object[]>();
    /** Policy id to id, name, priority, description and its accesses. */
    private static final Map<String, Object[]> POLICIES = new LinkedHashMap<String, Object[]>();
    private static final Set<String> SESSIONS = Collections.synchronizedSet(new HashSet<String>());
    /** Analysis id to its status and, once complete, the conflicting policies' ids. */
    private static final Map<String, Object[]> ANALYSES = Collections.synchronizedMap(new HashMap<String, Object[]>());

    private HttpServer server;
    private ExecutorService analyses;

    public static synchronized void addDataSource(String name, String... accessTypes) {
        Map<String, String> types = new LinkedHashMap<String, String>();
        for (String type : accessTypes) {
            types.put(type, name + "." + types.size());
        }
        DATA_SOURCES.put(name, new Object[] { String.valueOf(1000 + DATA_SOURCES.size()), types });
    }

    public static synchronized void addPolicy(String id, String name, String priority, String description, String... accesses) {
        POLICIES.put(id, new Object[] { id, name, priority, description, Arrays.asList(accesses) });
    }

    public void start() throws IOException {
        URI uri = URI.create(System.getProperty("grc.rest.url"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        analyses = Executors.newSingleThreadExecutor();
        server.createContext(uri.getPath() + "/", this::handle);
        server.start();
        // A remote server cannot change a client's settings, but this stub does. It writes the
        // port it actually bound back into grc.rest.url, so with port 0 callers must read the
        // setting after start() returns.
        System.setProperty("grc.rest.url", "http://" + uri.getHost() + ":" + server.getAddress().getPort() + uri.getPath());
    }

    public void stop() {
        server.stop(0);
        analyses.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer;
        int status = 200;
        if ("Authenticate".equals(action)) {
            if (System.getProperty("grc.user").equals(query.get("username")) && System.getProperty("grc.password").equals(query.get("password"))) {
                String token = UUID.randomUUID().toString();
                SESSIONS.add(token);
                answer = wrap(action, "atom".equals(query.get("format"))
                    ? "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>session</title><category term=\"session\" authtoken=\"" + token + "\"/></feed>"
                    : token);
            } else {
                status = 401;
                answer = "Invalid username or password";
            }
        } else if (!SESSIONS.contains(query.get("authtoken"))) {
            answer = error(action, "Invalid authtoken");
        } else {
            answer = answer(action, query);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String action, Map<String, String> query) {
        switch (action) {
        case "DataSourceListQuery": {
            StringBuilder feed = new StringBuilder();
            for (Map.Entry<String, Object[]> source : DATA_SOURCES.entrySet()) {
                feed.append("<entry><id>").append(source.getValue()[0]).append("</id><title>").append(xml(source.getKey())).append("</title>");
                for (Map.Entry<?, ?> type : ((Map<?, ?>) source.getValue()[1]).entrySet()) {
                    feed.append("<category term=\"accesstype\" accesstypeid=\"").append(type.getValue())
                        .append("\" accesstypename=\"").append(xml((String) type.getKey())).append("\"/>");
                }
                feed.append("</entry>");
            }
            return wrap(action, feed(feed.toString()));
        }
        case "PolicyQuery":
        case "ControlQuery": {
            String ids = query.containsKey("controlids") ? query.get("controlids") : query.containsKey("ruleIds") ? query.get("ruleIds") : query.get("ruleids");
            if (ids == null) {
                return error(action, "No policy ids");
            }
            StringBuilder feed = new StringBuilder();
            for (String id : ids.split(",")) {
                Object[] policy = POLICIES.get(id);
                if (policy != null) {
                    feed.append("<entry id=\"").append(xml(id)).append("\" name=\"").append(xml((String) policy[1]))
                        .append("\" type=\"SOD\" version=\"1\" priority=\"").append(xml((String) policy[2]))
                        .append("\" description=\"").append(xml((String) policy[3]))
                        .append("\" expression=\"").append(xml(String.join(" AND ", (List<String>) policy[4])))
                        .append("\"><id>").append(xml(id)).append("</id><title>").append(xml((String) policy[1])).append("</title></entry>");
                }
            }
            return wrap(action, feed(feed.toString()));
        }
        case "StartAsyncSimulation":
        case "UserProvisioningRequest": {
            String unknown = unknownSource(query.get("accessdatasourceids"));
            if (unknown != null) {
                return error(action, "Unknown data source " + unknown);
            }
            Set<String> accesses = new HashSet<String>(Arrays.asList(query.get("accessorigids").split(",")));
            String rules = query.get("ruleIds");
            if ("UserProvisioningRequest".equals(action)) {
                return wrap(action, conflicts(conflicting(accesses, rules)));
            }
            String id = String.valueOf(ANALYSES.size() + 1);
            Object[] analysis = { "RUNNING", null };
            ANALYSES.put(id, analysis);
            analyses.submit(() -> {
                List<String> found = conflicting(accesses, rules);
                synchronized (analysis) {
                    analysis[1] = found;
                    analysis[0] = "COMPLETED";
                }
            });
            return wrap(action, "<analysis analysisid=\"" + id + "\" />");
        }
        case "AnalysisSummaryQuery":
        case "ConflictListQuery": {
            Object[] analysis = ANALYSES.get(query.get("id"));
            if (analysis == null) {
                return error(action, "No analysis " + query.get("id"));
            }
            synchronized (analysis) {
                if ("AnalysisSummaryQuery".equals(action)) {
                    return wrap(action, "<analysis id=\"" + query.get("id") + "\" status=\"" + analysis[0] + "\" />");
                }
                return analysis[1] == null ? error(action, "Analysis " + query.get("id") + " is not complete")
                    : wrap(action, conflicts((List<String>) analysis[1]));
            }
        }
        default:
            return error(action, "Unknown action " + action);
        }
    }

    /** The first of the comma-separated data source ids that is no data source's. */
    private static String unknownSource(String ids) {
        Set<Object> known = new HashSet<Object>();
        for (Object[] source : DATA_SOURCES.values()) {
            known.add(source[0]);
        }
        for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
            if (!known.contains(id)) {
                return id;
            }
        }
        return null;
    }

    /** The ids of the policies (of the comma-separated rule ids, when given) whose accesses are all among the accesses. */
    private static synchronized List<String> conflicting(Set<String> accesses, String rules) {
        List<String> found = new ArrayList<String>();
        for (Object[] policy : POLICIES.values()) {
            if ((rules == null || rules.isEmpty() || Arrays.asList(rules.split(",")).contains(policy[0]))
                    && accesses.containsAll((List<String>) policy[4])) {
                found.add((String) policy[0]);
            }
        }
        return found;
    }

    private static synchronized String conflicts(List<String> policyIds) {
        StringBuilder feed = new StringBuilder();
        for (String id : policyIds) {
            Object[] policy = POLICIES.get(id);
            feed.append("<entry policyid=\"").append(xml(id)).append("\" accesses=\"").append(xml(String.join(",", (List<String>) policy[4])))
                .append("\"><id>").append(xml(id)).append("</id><title>").append(xml((String) policy[1])).append("</title></entry>");
        }
        return feed(feed.toString());
    }

    private static String feed(String entries) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>result</title>" + entries + "</feed>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** The service's answer: the document, escaped, as the text of <ns:return>. */
    private static String wrap(String action, String document) {
        return "<ns:" + action + "Response xmlns:ns=\"http://services.ags\"><ns:return>" + document.replace("<", "&lt;") + "</ns:return></ns:" + action + "Response>";
    }

    /** The service's refusal: an error element inside <ns:return>. */
    private static String error(String action, String message) {
        return "<ns:" + action + "Response xmlns:ns=\"http://services.ags\"><ns:return><error><message>" + xml(message) + "</message></error></ns:return></ns:" + action + "Response>";
    }
}
