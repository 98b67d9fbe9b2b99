package oracle.iam.certification.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * The work after a certification is completed, as the caller who completed it: its
 * decisions are kept as the users' last ones and its revokes are sent for remediation.
 */
public class CertificationCompletionUpdateRunnable implements Runnable {

    private static final Logger LOGGER = SuperLogger.getLogger();

    private final Long certificationId;

    private final String caller = ContextManager.getOIMUser();

    public CertificationCompletionUpdateRunnable(Long certificationId) {
        this.certificationId = certificationId;
    }

    @Override
    public void run() {
        try {
            if (caller != null && !ContextManager.ANONYMOUSUSER.equals(caller)) {
                Platform.signIn(caller);
            }
            Platform.getBean(IDCManager.class).updateLastCertificationDecisions(certificationId);
            Platform.getService(CertificationServiceInternal.class).processCertificationRevokes(certificationId);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Revokes of certification " + certificationId + " not processed", e);
        }
    }
}
