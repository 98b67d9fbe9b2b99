/*
 * Stand-in for the platform's single-sign-on settings: the access server's endpoint from system
 * property sso.tapEndpointUrl; its host, port, access gate and transfer mode from sso.accessServerHost,
 * sso.accessServerPort, sso.accessGateID and sso.transferMode unless set.
 * Single sign-on is on when system property sso.ssoEnabled is true.
 */
package oracle.iam.platform.config;

public class SSOConfig {

    private String accessServerHost = System.getProperty("sso.accessServerHost");
    private String accessServerPort = System.getProperty("sso.accessServerPort");
    private String accessGateID = System.getProperty("sso.accessGateID");
    private String transferMode = System.getProperty("sso.transferMode");

    public String getTapEndpointUrl() {
        return System.getProperty("sso.tapEndpointUrl");
    }

    public String getAccessServerHost() {
        return accessServerHost;
    }

    public void setAccessServerHost(String accessServerHost) {
        this.accessServerHost = accessServerHost;
    }

    public String getAccessServerPort() {
        return accessServerPort;
    }

    public void setAccessServerPort(String accessServerPort) {
        this.accessServerPort = accessServerPort;
    }

    public String getAccessGateID() {
        return accessGateID;
    }

    public void setAccessGateID(String accessGateID) {
        this.accessGateID = accessGateID;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public boolean isSsoEnabled() {
        return Boolean.getBoolean("sso.ssoEnabled");
    }
}
