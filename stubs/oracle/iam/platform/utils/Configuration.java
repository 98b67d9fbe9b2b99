/*
 * Stand-in for the platform's configuration. Each value is read from the system property of the
 * same name; the workflow server's settings from those named bpel.<setting>, the scheduler's from
 * scheduler.<setting>.
 */
package oracle.iam.platform.utils;

import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.utils.config.BPELConfig;

public class Configuration {

    public String getCallbackOwsmSecurityPolicy() {
        return System.getProperty("callbackOwsmSecurityPolicy");
    }

    public BPELConfig getBPELConfig() {
        return new BPELConfig();
    }

    public oracle.iam.platform.config.SSOConfig getSSOConfig() {
        return new oracle.iam.platform.config.SSOConfig();
    }

    public DiscoveryConfig getDiscoveryConfig() {
        return new DiscoveryConfig();
    }

    public SchedulerConfig getSchedulerConfig() {
        return new SchedulerConfig();
    }

    /** The direct database settings: none beside the operational data source here. */
    public Object getDirectDBConfig() {
        return null;
    }
}
