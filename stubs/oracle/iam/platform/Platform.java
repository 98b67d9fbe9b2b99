/*
 * Stand-in for the platform's service locator. The start (oracle.iam.server.Server) hands it the
 * data source and the Spring context built from META-INF/server-context.xml; services and beans are
 * answered from that context. Its persistence session maps the classes that META-INF/persistence.xml
 * lists by their annotations (table, columns, key and its sequence); no container transaction runs
 * here, so the session's active unit of work writes each object as it is registered.
 */
package oracle.iam.platform;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.context.ContextManager;

import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.cache.Cache;
import oracle.mds.core.MDSInstance;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.sequencing.NativeSequence;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.w3c.dom.NodeList;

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
        Cache.getInstance().flushAll();
    }

    /**
     * The plain sign-in: the user of this thread becomes the one with the login, with its key and
     * the keys of its roles (and its name in the directory) as user details.
     */
    public static void signIn(String userLogin) throws SQLException {
        Map<String, Object> details = new HashMap<String, Object>();
        List<String> roles = new ArrayList<String>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement user = conn.prepareStatement(
                 "SELECT USR_KEY, USR_LOGIN, USR_LDAP_DN FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)");
             PreparedStatement roleKeys = conn.prepareStatement("SELECT UGP_KEY FROM USG WHERE USR_KEY = ?")) {
            user.setString(1, userLogin);
            try (ResultSet rs = user.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No user " + userLogin);
                }
                details.put(ContextManager.USERDETAILS.KEY.getKey(), rs.getString(1));
                userLogin = rs.getString(2);
                details.put(ContextManager.USERDETAILS.DN.getKey(), rs.getString(3));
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

    /** The caller of this thread becomes nobody: the anonymous user, without details. */
    public static void signOut() {
        ContextManager.setUser(ContextManager.ANONYMOUSUSER, null);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return context.getBean(serviceClass);
    }

    /** The implementation behind a service: the service object itself, as the class (no proxies here). */
    public static <T> T getTargetImplementation(Object service, Class<T> implementationClass) {
        return implementationClass.cast(service);
    }

    public static <T> T getBean(Class<T> beanClass) {
        return context.getBean(beanClass);
    }

    public static <T> T getBean(String name, Class<T> beanClass) {
        return context.getBean(name, beanClass);
    }

    /** The parser factory that the platform's services share: namespace-aware. */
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
     * A database session of the persistence library on the same data source, for all threads: inside
     * a running transaction its calls use that transaction's connection.
     */
    public static synchronized Session getToplinkSession() {
        if (toplinkSession == null) {
            DatabaseLogin login = new DatabaseLogin();
            login.setConnector(new org.eclipse.persistence.sessions.JNDIConnector(dataSource));
            login.setUsesExternalConnectionPooling(true);
            login.setPlatform(new ProcedureCallPlatform());
            Project project = new Project(login);
            try (InputStream in = Platform.class.getClassLoader().getResourceAsStream("META-INF/persistence.xml")) {
                NodeList classes = getDocumentBuilderFactory().newDocumentBuilder().parse(in).getElementsByTagName("class");
                for (int i = 0; i < classes.getLength(); i++) {
                    project.addDescriptor(descriptor(Class.forName(classes.item(i).getTextContent().trim()), login));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot map the classes of META-INF/persistence.xml: " + e, e);
            }
            toplinkSession = new ServerSession(project) {
                @Override
                public UnitOfWorkImpl getActiveUnitOfWork() {
                    return new UnitOfWorkImpl(acquireClientSession(), null) {
                        @Override
                        public Object registerObject(Object object) {
                            Object clone = super.registerObject(object);
                            commitAndResume();
                            return clone;
                        }
                    };
                }
            };
            toplinkSession.setLogLevel(org.eclipse.persistence.logging.SessionLog.OFF);
            toplinkSession.login();
        }
        return toplinkSession;
    }

    /** The mapping of a class: its table, a column a field, the key and the sequence that numbers it. */
    private static RelationalDescriptor descriptor(Class<?> type, DatabaseLogin login) {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(type);
        descriptor.setTableName(type.getAnnotation(Table.class).name());
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                descriptor.addDirectMapping(field.getName(), column.name());
            }
            if (field.isAnnotationPresent(Id.class)) {
                descriptor.addPrimaryKeyFieldName(column.name());
            }
            SequenceGenerator sequence = field.getAnnotation(SequenceGenerator.class);
            if (sequence != null) {
                descriptor.setSequenceNumberFieldName(column.name());
                descriptor.setSequenceNumberName(sequence.sequenceName());
                login.addSequence(new NativeSequence(sequence.sequenceName(), 1, false));
            }
        }
        return descriptor;
    }
}
