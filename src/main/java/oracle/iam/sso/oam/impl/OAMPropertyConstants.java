/*
 * Holds the property names, credential keys and transfer-mode names used by the SSO notification
 * code, maps mode names to numbers and derives the keystore path from the DOMAIN_HOME environment
 * variable.
 */
package oracle.iam.sso.oam.impl;

import java.util.HashSet;
import java.util.Set;

public class OAMPropertyConstants {

    public static final String ACCESS_SERVER_HOST = "access_server_host";
    public static final String ACCESS_SERVER_PORT = "access_server_port";
    public static final String ACCESS_GATE_ID = "access_gate_id";
    public static final String ACCESS_GATE_PWD = "access_gate_pwd";
    public static final String NAP_VERSION = "NAP_Version";
    public static final String ACCESS_GATE_PWD_CRED = "SSOAccessKey";
    public static final String SSO_KEYSTORE_PWD_CRED = "SSOKeystoreKey";
    public static final String SSO_GLOBAL_PASSPHRASE_CRED = "SSOGlobalPP";
    public static final String TRANSFER_MODE = "txMode";
    public static final String OPEN_MODE = "OPEN";
    public static final String SIMPLE_MODE = "SIMPLE";
    public static final String CERT_MODE = "CERT";
    private static final int OPEN_MODE_VAL = 1;
    private static final int SIMPLE_MODE_VAL = 2;
    private static final int CERT_MODE_VAL = 3;
    public static final int INVALID_MODE_VAL = -1;
    /**
     * Read once when the class loads; later changes to the environment are not seen.
     */
    private static final String DOMAIN_HOME = System.getenv("DOMAIN_HOME");
    private static final String KEYSTORE_LOC = "/config/fmwconfig/";
    private static final String KEYSTORE_NAME = "ssoKeystore.jks";

    public static Set getPropertyKeySet() {
        // A new set is built on each call and holds five keys; the password and credential key
        // names are left out.
        Set propSet = new HashSet();
        propSet.add(ACCESS_SERVER_HOST);
        propSet.add(ACCESS_SERVER_PORT);
        propSet.add(ACCESS_GATE_ID);
        propSet.add(NAP_VERSION);
        propSet.add(TRANSFER_MODE);
        return propSet;
    }

    public static int getModeVal(String mode) {
        // Matching ignores case, so "cert" gives 3; unknown names give -1, and a null mode throws
        // NullPointerException.
        if (mode.equalsIgnoreCase(OPEN_MODE)) {
            return OPEN_MODE_VAL;
        } else if (mode.equalsIgnoreCase(SIMPLE_MODE)) {
            return SIMPLE_MODE_VAL;
        } else if (mode.equalsIgnoreCase(CERT_MODE)) {
            return CERT_MODE_VAL;
        } else {
            return INVALID_MODE_VAL;
        }
    }

    public static String getKeystoreLocation() {
        if (DOMAIN_HOME != null) {
            // With DOMAIN_HOME set to /u01/dom this gives
            // /u01/dom/config/fmwconfig/ssoKeystore.jks; when it is unset the result is an empty
            // string.
            return DOMAIN_HOME + KEYSTORE_LOC + KEYSTORE_NAME;
        } else {
            return "";
        }
    }

    public static String getTruststoreLocation() {
        return getKeystoreLocation();
    }

}
