package oracle.iam.request.history.jaxb;

/**
 * A beneficiary added to ("Add") or removed from a request.
 */
public class BeneficiaryChange {

    private String changeType;
    private String benficiaryKey;

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setBenficiaryKey(String benficiaryKey) {
        this.benficiaryKey = benficiaryKey;
    }
}
