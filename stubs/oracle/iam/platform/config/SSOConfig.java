/*
 * Stand-in for the platform's single-sign-on settings: the access server's endpoint from system
 * property sso.tapEndpointUrl.
 */
package oracle.iam.platform.config;

public class SSOConfig {

    public String getTapEndpointUrl() {
        return System.getProperty("sso.tapEndpointUrl");
    }
}
