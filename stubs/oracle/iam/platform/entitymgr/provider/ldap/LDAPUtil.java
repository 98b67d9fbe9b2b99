/*
 * Stand-in for the directory provider's utilities: traces a navigation's results to the log.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;

public final class LDAPUtil {

    private static final Logger LOGGER = Logger.getLogger(LDAPUtil.class.getName());

    private LDAPUtil() {
    }

    public static void traceResults(String method, RelationshipNavigateResult result) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(method + ": " + result.getStatus() + " " + result.getRelations());
        }
    }
}
