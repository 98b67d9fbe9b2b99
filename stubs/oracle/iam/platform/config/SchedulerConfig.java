/*
 * Stand-in for the platform's scheduler settings, each from the system property scheduler.<name>
 * or its default: thread pool size, job-store delegate and table prefix, the JNDI names of the
 * data sources (the JNDI stand-in weblogic.jndi.WLInitialContextFactory serves them), instance id,
 * clustering; the extra Quartz properties name that JNDI stand-in and, as no container transaction
 * runs here, turn off the XA-transacted job runs and, on a single node, hold the job store's locks
 * in memory, also while the scheduler takes the next due trigger (a row lock taken outside a
 * transaction ends with its statement, so the scheduler could take a trigger written in several
 * statements before its last one, find it incomplete and leave it taken, never to run); they also
 * set how long the scheduler waits between looks for due triggers when none is due (idleWaitTime,
 * Quartz's 30 s by default). Pluggable parameter types:
 * scheduler.pluggableParam.<type> = class.
 */
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

public class SchedulerConfig {

    private static String get(String name, String dflt) {
        return System.getProperty("scheduler." + name, dflt);
    }

    public int getThreadPoolSize() {
        return Integer.parseInt(get("threadPoolSize", "5"));
    }

    public String getDatabaseDelegate() {
        return get("databaseDelegate", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
    }

    public String getQuartzTablePrefix() {
        return get("tablePrefix", "QRTZ_");
    }

    public String getDSJndiURL() {
        return get("dsJndiURL", "jdbc/operationsDB");
    }

    public String getNonTxnDSJndiURL() {
        return get("nonTxnDSJndiURL", "jdbc/operationsNonTxDB");
    }

    public String getInstanceID() {
        return get("instanceID", "AUTO");
    }

    public boolean isClustered() {
        return Boolean.parseBoolean(get("clustered", "false"));
    }

    public PropertyList getProperties() {
        PropertyList list = new PropertyList();
        String factory = "weblogic.jndi.WLInitialContextFactory";
        list.getProperty().add(new Property("org.quartz.dataSource.OracleDS.java.naming.factory.initial", factory));
        list.getProperty().add(new Property("org.quartz.dataSource.noTXDS.java.naming.factory.initial", factory));
        list.getProperty().add(new Property("org.quartz.scheduler.xaTransacted", "false"));
        if (!isClustered()) {
            list.getProperty().add(new Property("org.quartz.jobStore.lockHandler.class", "org.quartz.impl.jdbcjobstore.SimpleSemaphore"));
            list.getProperty().add(new Property("org.quartz.jobStore.acquireTriggersWithinLock", "true"));
        }
        list.getProperty().add(new Property("org.quartz.scheduler.idleWaitTime", get("idleWaitTime", "30000")));
        return list;
    }

    public PluggableParams getPluggableParams() {
        PluggableParams params = new PluggableParams();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("scheduler.pluggableParam.")) {
                params.getPluggableParam().add(new PluggableParam(
                    name.substring("scheduler.pluggableParam.".length()), System.getProperty(name)));
            }
        }
        return params;
    }

    /** The extra Quartz properties. */
    public static class PropertyList {

        private final List<Property> property = new ArrayList<Property>();

        public List<Property> getProperty() {
            return property;
        }
    }
}
