package oracle.iam.certification.vo;

public class CertificationTaskInfo {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
