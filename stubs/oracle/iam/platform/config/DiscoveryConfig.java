/*
 * Stand-in for the platform's discovery settings: where its own servers are, from the system
 * property of the same name (oimFrontEndURL).
 */
package oracle.iam.platform.config;

public class DiscoveryConfig {

    public String getOimFrontEndURL() {
        return System.getProperty("oimFrontEndURL");
    }
}
