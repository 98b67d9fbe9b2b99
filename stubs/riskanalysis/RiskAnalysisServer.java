/*
 * Stand-in for the risk-analysis server's user service: keeps, in this JVM, the login renames it
 * is sent, the old login to the new one.
 */
package riskanalysis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RiskAnalysisServer {

    private static final Map<String, String> RENAMED = Collections.synchronizedMap(new HashMap<String, String>());

    private RiskAnalysisServer() {
    }

    public static void renameUser(String oldLogin, String newLogin) {
        RENAMED.put(oldLogin, newLogin);
    }
}
