package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import com.thortech.util.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Signs in to the SoD engine for a synchronous analysis: its Authenticate action, asked for an
 * Atom feed, answers the session's token as the attribute "authtoken" of a category.
 */
public class AuthorizeUtility {

    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

    /**
     * The engine's whole answer, by the connection parameters: "sodServerURL" or else "server",
     * "port" and "sslEnable"; "username" and "password".
     */
    public String getAuthorizeResponse(Map connParams) throws IOException {
        String serverURL = (String) connParams.get("sodServerURL");
        if ((serverURL == null) || (serverURL.length() == 0)) {
            String scheme = "true".equalsIgnoreCase((String) connParams.get("sslEnable")) ? "https://" : "http://";
            serverURL = scheme + connParams.get("server") + ":" + connParams.get("port") + "/ags/services/AGService";
        }
        URL url = new URL(serverURL + "/Authenticate?username=" + URLEncoder.encode((String) connParams.get("username"), "UTF-8")
                + "&password=" + URLEncoder.encode((String) connParams.get("password"), "UTF-8") + "&format=atom");
        logger.debug("AuthorizeUtility/getAuthorizeResponse: " + serverURL);
        StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }
}
