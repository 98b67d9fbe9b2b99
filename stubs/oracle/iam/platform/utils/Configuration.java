/*
 * Stand-in for the platform's configuration. Each value is read from the system property of the
 * same name.
 */
package oracle.iam.platform.utils;

public class Configuration {

    public String getCallbackOwsmSecurityPolicy() {
        return System.getProperty("callbackOwsmSecurityPolicy");
    }
}
