/*
 * Adds no fields or methods to CertificationStats; both constructors pass straight through, so
 * getters return the parent's stored values.
 */
package oracle.iam.certification.vo;

/** The progress of an entitlement certification. */
public class EntitlementCertificationStats extends CertificationStats {

    public EntitlementCertificationStats() {
    }

    public EntitlementCertificationStats(Long certificationId, String taskUid, int totalPhases, int currentPhase) {
        super(certificationId, taskUid, totalPhases, currentPhase);
    }
}
