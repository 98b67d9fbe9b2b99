/*
 * Stand-in for the platform's single-sign-on settings: the access server's endpoint from system
 * property sso.tapEndpointUrl; single sign-on is on when system property sso.ssoEnabled is true.
 */
package oracle.iam.platform.config;

public class SSOConfig {

    public String getTapEndpointUrl() {
        return System.getProperty("sso.tapEndpointUrl");
    }

    public boolean isSsoEnabled() {
        return Boolean.getBoolean("sso.ssoEnabled");
    }
}
