package oracle.iam.ldapsync.impl.diagnostics;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Diagnostics of a failed directory change (when system property OIM.DiagnosticEnabled is true):
 * logs what of the change the directory entity cannot take, and the user's entry as the directory
 * holds it.
 */
public class LDAPSyncDiagnostics {

    private static final Logger LOGGER = SuperLogger.getLogger();

    /** Logs the orchestration's parameters that are no attribute of the directory's users. */
    public void validateEntity(AbstractGenericOrchestration orchestration) {
        Set<String> unknown = new HashSet<String>(orchestration.getParameters().keySet());
        unknown.removeAll(Platform.getService(EntityManager.class).getEntityDefinition("LDAPUser").getAttributeNames());
        LOGGER.log(Level.WARNING, "IAM-3010801", new Object[] { orchestration.getTarget().getEntityId(), unknown });
    }

    /** Logs the directory entry of the user (its name and GUID there). */
    public void objectClassValidation(String entityId) {
        Set<String> names = new HashSet<String>(Set.of("LDAP DN", "LDAP GUID"));
        LOGGER.log(Level.WARNING, "IAM-3010802", new Object[] { entityId,
            Platform.getService(EntityManager.class).findEntity("User", entityId, names).getAttributes() });
    }
}
