/*
 * Stand-in for the platform's service locator. The start (oracle.iam.server.Server) hands it the
 * data source and the Spring context built from META-INF/server-context.xml; services and beans are
 * answered from that context.
 */
package oracle.iam.platform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.context.ContextManager;

import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.mds.core.MDSInstance;

import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

public final class Platform {

    private static DataSource dataSource;
    private static DataSourceTransactionManager springTxManager;
    private static ApplicationContext context;
    private static DatabaseSession toplinkSession;
    private static final MDSInstance MDS = new MDSInstance();

    private Platform() {
    }

    /**
     * Called by the start: the raw data source and the service wiring. Every caller gets the data
     * source through a proxy that joins the running transaction.
     */
    public static synchronized void start(DataSource rawDataSource, ApplicationContext applicationContext) {
        springTxManager = new DataSourceTransactionManager(rawDataSource);
        dataSource = new TransactionAwareDataSourceProxy(rawDataSource);
        context = applicationContext;
    }

    public static synchronized void stop() {
        if (toplinkSession != null && toplinkSession.isConnected()) {
            toplinkSession.logout();
        }
        toplinkSession = null;
        context = null;
        dataSource = null;
        springTxManager = null;
    }

    /**
     * The plain sign-in: the user of this thread becomes the one with the login, with its key and
     * the keys of its roles as user details.
     */
    public static void signIn(String userLogin) throws SQLException {
        Map<String, Object> details = new HashMap<String, Object>();
        List<String> roles = new ArrayList<String>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement user = conn.prepareStatement(
                 "SELECT USR_KEY, USR_LOGIN FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)");
             PreparedStatement roleKeys = conn.prepareStatement("SELECT UGP_KEY FROM USG WHERE USR_KEY = ?")) {
            user.setString(1, userLogin);
            try (ResultSet rs = user.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No user " + userLogin);
                }
                details.put(ContextManager.USERDETAILS.KEY.getKey(), rs.getString(1));
                userLogin = rs.getString(2);
            }
            roleKeys.setString(1, (String) details.get(ContextManager.USERDETAILS.KEY.getKey()));
            try (ResultSet rs = roleKeys.executeQuery()) {
                while (rs.next()) {
                    roles.add(rs.getString(1));
                }
            }
        }
        details.put(ContextManager.USERDETAILS.ROLES.getKey(), roles);
        ContextManager.setUser(userLogin, details);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return context.getBean(serviceClass);
    }

    public static <T> T getBean(Class<T> beanClass) {
        return context.getBean(beanClass);
    }

    public static <T> T getBean(String name, Class<T> beanClass) {
        return context.getBean(name, beanClass);
    }

    /** A namespace-aware parser factory. */
    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    public static Configuration getConfiguration() {
        return new Configuration();
    }

    /** The metadata store: the entity definitions under metadata/, with the changes made to them. */
    public static MDSInstance getMDSInstance() {
        return MDS;
    }

    public static DataSource getOperationalDS() {
        return dataSource;
    }

    public static OIMTransactionManager getOIMTransactionManager() {
        return new OIMTransactionManager(springTxManager);
    }

    /**
     * A database session of the persistence library on the same data source: inside a running
     * transaction its calls use that transaction's connection.
     */
    public static synchronized Session getToplinkSession() {
        if (toplinkSession == null) {
            DatabaseLogin login = new DatabaseLogin();
            login.setConnector(new org.eclipse.persistence.sessions.JNDIConnector(dataSource));
            login.setUsesExternalConnectionPooling(true);
            login.setPlatform(new ProcedureCallPlatform());
            toplinkSession = new Project(login).createDatabaseSession();
            toplinkSession.setLogLevel(org.eclipse.persistence.logging.SessionLog.OFF);
            toplinkSession.login();
        }
        return toplinkSession;
    }
}
