package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util;

import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * Helpers of the risk analysis web-service clients: the configuration's system type, the parts of
 * a coded value, and the port's address and credentials.
 */
public class WsClientUtil {

    /** Whether the configuration's "SystemType" (for example SAPUME) is the given type, ignoring case. */
    public Boolean isGivenType(Map<String, String> configMap, String type) {
        return Boolean.valueOf(type.equalsIgnoreCase(configMap.get("SystemType")));
    }

    /** The parts of the value split at the separator (a regular expression). */
    public String[] getValues(String value, String separator) {
        return value.split(separator);
    }

    /**
     * Points the port at the parameters' "AC_URL" and signs it in with their "username" and
     * "password"; keeps the HTTP session across calls when asked to.
     */
    public void setCredentials(BindingProvider port, Map<String, Object> parameters, boolean maintainSession) {
        Map<String, Object> context = port.getRequestContext();
        context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, parameters.get("AC_URL"));
        context.put(BindingProvider.USERNAME_PROPERTY, parameters.get("username"));
        context.put(BindingProvider.PASSWORD_PROPERTY, parameters.get("password"));
        context.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.valueOf(maintainSession));
    }
}
