/*
 * Application instance form of CertificationStats; both constructors only delegate to it and add
 * no state.
 */
package oracle.iam.certification.vo;

/** The progress of an application instance certification. */
public class AppInstCertificationStats extends CertificationStats {

    public AppInstCertificationStats() {
    }

    public AppInstCertificationStats(Long certificationId, String taskUid, int totalPhases, int currentPhase) {
        super(certificationId, taskUid, totalPhases, currentPhase);
    }
}
