package oracle.iam.certification.vo;

/** The progress of a certification, or of one of its tasks: of how many phases, in which phase. */
public class CertificationStats {

    private Long certificationId;
    private String taskUid;
    private int totalPhases;
    private int currentPhase;

    public CertificationStats() {
    }

    public CertificationStats(Long certificationId, String taskUid, int totalPhases, int currentPhase) {
        this.certificationId = certificationId;
        this.taskUid = taskUid;
        this.totalPhases = totalPhases;
        this.currentPhase = currentPhase;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public int getTotalPhases() {
        return totalPhases;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }
}
