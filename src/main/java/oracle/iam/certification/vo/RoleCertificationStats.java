package oracle.iam.certification.vo;

/** The progress of a role certification. */
public class RoleCertificationStats extends CertificationStats {

    public RoleCertificationStats() {
    }

    public RoleCertificationStats(Long certificationId, String taskUid, int totalPhases, int currentPhase) {
        super(certificationId, taskUid, totalPhases, currentPhase);
    }
}
