package oracle.iam.sso.oam.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.config.CSFCredentialProvider;

/**
 * The access server's connection settings: the platform's single-sign-on configuration, or one
 * built from a provider's properties, and the secrets kept in the credential store.
 */
public class OAMConfigUtil {

    private static SSOConfig config;

    public static SSOConfig getSSOConfig() {
        config = Platform.getConfiguration().getSSOConfig();
        return config;
    }

    public static SSOConfig initializeSSOConfig(Map props) {
        SSOConfig built = new SSOConfig();
        built.setAccessServerHost((String) props.get(OAMPropertyConstants.ACCESS_SERVER_HOST));
        built.setAccessServerPort((String) props.get(OAMPropertyConstants.ACCESS_SERVER_PORT));
        built.setAccessGateID((String) props.get(OAMPropertyConstants.ACCESS_GATE_ID));
        built.setTransferMode((String) props.get(OAMPropertyConstants.TRANSFER_MODE));
        config = built;
        return built;
    }

    /** Whether the configured transfer mode is one the access server knows. */
    public static boolean isTransferModeValid() {
        String mode = (config != null ? config : getSSOConfig()).getTransferMode();
        return mode != null && OAMPropertyConstants.getModeVal(mode) != OAMPropertyConstants.INVALID_MODE_VAL;
    }

    public static String getAccessGatePassword() {
        return credential(OAMPropertyConstants.ACCESS_GATE_PWD_CRED);
    }

    public static String getSSOKeystorePassword() {
        return credential(OAMPropertyConstants.SSO_KEYSTORE_PWD_CRED);
    }

    public static String getSSOGlobalPassphrase() {
        return credential(OAMPropertyConstants.SSO_GLOBAL_PASSPHRASE_CRED);
    }

    /** The secret of the credential store's key, null when the store holds none (open mode needs none). */
    private static String credential(String key) {
        try {
            return new String(new CSFCredentialProvider().getPassword(key));
        } catch (Exception e) {
            return null;
        }
    }

    public static void printStackTrace(Exception e, Logger logger) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        logger.severe(trace.toString());
    }
}
