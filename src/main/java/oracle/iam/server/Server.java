package oracle.iam.server;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import oracle.iam.platform.Platform;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.SchedulerFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Starts the server: reads the settings, opens the database (creating its schema and seed rows
 * when they are absent), builds the service wiring and hands it to the platform, whose kernel
 * then runs the registered event handlers; starts the scheduler, which runs scheduled jobs by itself.
 */
public final class Server {

    private static GenericXmlApplicationContext context;

    /** The system properties that start set from the settings (none of them was set before), cleared by stop. */
    private static final java.util.List<String> SET = new java.util.ArrayList<String>();

    private Server() {
    }

    /**
     * The settings of server.properties, each overridden by the given properties and then by a
     * system property of the same name.
     */
    static Properties settings(Properties overrides) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("server.properties")) {
            settings.load(in);
        }
        settings.putAll(overrides);
        for (String name : settings.stringPropertyNames()) {
            settings.setProperty(name, System.getProperty(name, settings.getProperty(name)));
        }
        return settings;
    }

    public static synchronized void start(Properties overrides) throws IOException, SQLException, SchedulerException {
        Properties settings = settings(overrides);
        for (String name : settings.stringPropertyNames()) {
            // the mail, risk-analysis, access-server, directory and scheduler settings and the store of identities are read
            // where the platform's configuration is: system properties
            if (name.startsWith("mail.") || name.startsWith("scheduler.") || name.startsWith("grc.") || name.startsWith("sso.") || name.startsWith("ldap.") || name.equals("dataProviderMode")) {
                if (System.getProperty(name) == null) {
                    SET.add(name);
                }
                System.setProperty(name, settings.getProperty(name));
            }
        }
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(settings.getProperty("db.url"));
        dataSource.setUser(settings.getProperty("db.user"));
        dataSource.setPassword(settings.getProperty("db.password"));
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            try (ResultSet rs = conn.getMetaData().getTables(null, null, "USR", null)) {
                if (!rs.next()) {
                    st.execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
                }
            }
        }
        context = new GenericXmlApplicationContext();
        context.load("classpath:META-INF/server-context.xml");
        Platform.start(dataSource, context);
        context.refresh();
        SchedulerFactory.getInstance().shutDown();
        SchedulerFactory.getInstance().getScheduler().start();
    }

    public static synchronized void stop() {
        try {
            SchedulerFactory.getInstance().shutDown();
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (context != null) {
            context.close();
            context = null;
        }
        Platform.stop();
        for (String name : SET) {
            System.clearProperty(name);
        }
        SET.clear();
    }

    public static void main(String[] args) throws Exception {
        start(new Properties());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stop();
            stopped.countDown();
        }));
        System.out.println("Security server is up on " + settings(new Properties()).getProperty("db.url"));
        stopped.await();
    }
}
