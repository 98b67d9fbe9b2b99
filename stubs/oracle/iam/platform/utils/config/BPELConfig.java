/*
 * Stand-in for the platform's settings of the workflow server, each from the system property
 * bpel.<setting> (bpel.type is RMI or SOAP).
 */
package oracle.iam.platform.utils.config;

public class BPELConfig {

    public String getType() {
        return System.getProperty("bpel.type");
    }

    public String getUserName() {
        return System.getProperty("bpel.userName");
    }

    public String getPassword() {
        return System.getProperty("bpel.password");
    }

    public String getSoapUrl() {
        return System.getProperty("bpel.soapUrl");
    }

    public String getRmiUrl() {
        return System.getProperty("bpel.rmiUrl");
    }

    public String getFactory() {
        return System.getProperty("bpel.factory");
    }

    public String getDefaultProvideInformationComposite() {
        return System.getProperty("bpel.defaultProvideInformationComposite");
    }
}
