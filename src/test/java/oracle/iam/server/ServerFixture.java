package oracle.iam.server;

import java.io.Serializable;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Starts the server on an in-memory database and mail and risk-analysis ports of its own for a test class, makes users and reads USR rows.
 */
public final class ServerFixture {

    private ServerFixture() {
    }

    public static void start(String database) throws Exception {
        start(database, new Properties());
    }

    /** Starts the server with these settings besides its own (the directory's port, when it runs, is free too). */
    public static void start(String database, Properties settings) throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            settings.setProperty("ldap.port", String.valueOf(free.getLocalPort()));
        }
        settings.setProperty("db.url", "jdbc:h2:mem:" + database + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        try (ServerSocket free = new ServerSocket(0)) {
            // the mail server stand-in listens on a port no other run holds
            settings.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
        }
        // the risk-analysis server stand-ins take free ports themselves (port 0)
        settings.setProperty("grc.soap.url", "http://127.0.0.1:0/sap/bc/srt/rfc/sap/grac_risk_analysis_wout_no_ws");
        settings.setProperty("grc.rest.url", "http://127.0.0.1:0/ags/services/AGService");
        // Quartz 1.8 misses the signal of a job triggered while its scheduler looks for due triggers; the job then
        // waits for the next look, which comes after a second instead of 30
        settings.setProperty("scheduler.idleWaitTime", "1000");
        Server.start(settings);
        Platform.signIn("SYSADMIN");
    }

    /** The USR row of the user with the key, column name to value. */
    public static Map<String, Object> usr(String userKey) throws Exception {
        Map<String, Object> row = new HashMap<String, Object>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM USR WHERE USR_KEY = ?")) {
            ps.setLong(1, Long.parseLong(userKey));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
                    }
                }
            }
        }
        return row;
    }

    /** A new active user of organization 1 (no administrator), made through the entity manager; its key. */
    public static String user() {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "U" + System.nanoTime());
        attrs.put("Last Name", "Tester");
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** A new user of the home organization, through the user CREATE orchestration; its key. */
    public static String createUser(String login, String lastName, long homeOrg) {
        Orchestration orch = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        orch.addParameter("User Login", login);
        orch.addParameter("Last Name", lastName);
        orch.addParameter("act_key", homeOrg);
        return (String) Platform.getService(OrchestrationEngine.class).orchestrate(orch).getResult();
    }

    /** Runs the operation on the user (a new one when userKey is null) with the parameters: its status, and a new user's key after a space. */
    public static String run(String operation, String userKey, Map<String, Serializable> params) {
        Orchestration orch = userKey == null ? new Orchestration(operation, true, new EntityOrchestration("User"))
            : new Orchestration(operation, true, new EntityOrchestration("User", userKey));
        orch.setParameter(new HashMap<String, Serializable>(params));
        String status = Platform.getService(OrchestrationEngine.class).orchestrate(orch).getProcessStatus().toString();
        return userKey == null ? status + " " + orch.getTarget().getEntityId() : status;
    }

    /** Adds the notification template of the name for the event, worded in English (plain text). */
    public static void addTemplate(String name, String event, String subject, String body) throws Exception {
        NotificationTemplate template = new NotificationTemplate();
        template.setTemplatename(name);
        template.setEventname(event);
        LocalTemplate en = new LocalTemplate();
        en.setLocale("en");
        en.setSubject(subject);
        en.setLongmessage(body);
        en.setContenttype("text");
        template.getLocaltemplateCollection().put("en", en);
        Platform.getService(NotificationService.class).addTemplate(template);
    }
}
