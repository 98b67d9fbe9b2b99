/*
 * Holds one role's link to a policy by policyId, together with that link's summary risk, item risk
 * and last certification decision. Each value is stored and returned as given and is null until
 * set.
 */
package oracle.iam.oimcommon.vo;

public class RolePolicyAssociation {

    /**
     * This matches Policy.getId() only if the caller keeps the two equal; nothing here checks it.
     */
    private Long policyId;
    private Integer summaryRisk;
    private Integer itemRisk;
    private Integer lastCertificationDecision;

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }
}
