package oracle.iam.certification.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;

/** The work after a certification is completed: its revoke decisions are sent for remediation. */
public class CertificationCompletionUpdateRunnable implements Runnable {

    private static final Logger LOGGER = SuperLogger.getLogger();

    private final Long certificationId;

    public CertificationCompletionUpdateRunnable(Long certificationId) {
        this.certificationId = certificationId;
    }

    @Override
    public void run() {
        try {
            Platform.getService(CertificationServiceInternal.class).processCertificationRevokes(certificationId);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Revokes of certification " + certificationId + " not processed", e);
        }
    }
}
