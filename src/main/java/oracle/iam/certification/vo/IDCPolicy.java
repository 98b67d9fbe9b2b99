/*
 * Describes a policy under certification: its text, ids, attributes, risk levels, last decision,
 * certified state, audit stamps and linked Resource, all set and read through plain accessors. It
 * does not extend AbstractDomainObject, so its certified state lives in its own field. IDCRole
 * holds lists of these.
 */
package oracle.iam.certification.vo;

import oracle.iam.oimcommon.vo.Resource;

import java.util.Date;

public class IDCPolicy {

    private String name;
    private String description;
    private String comments;
    private Long iamPolicyId;
    /**
     * Grouped by name in IDCAttributes, where putting a second attribute with a name already held
     * adds its values to the first rather than replacing it.
     */
    private IDCAttributes attributes;
    /**
     * Both risk levels are boxed, so an unrated policy keeps null; no range is checked.
     */
    private Integer summaryRisk;
    private Integer itemRisk;
    private Integer lastCertificationDecision;
    private String createUser;
    /**
     * Audit stamps are kept as given: the Date objects are not copied, and nothing here fills them
     * in.
     */
    private Date createDate;
    private String updateUser;
    private Date updateDate;
    private Resource resource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Long getIamPolicyId() {
        return iamPolicyId;
    }

    public void setIamPolicyId(Long iamPolicyId) {
        this.iamPolicyId = iamPolicyId;
    }

    public IDCAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(IDCAttributes attributes) {
        this.attributes = attributes;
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

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * A boxed id kept apart from resource; nothing here checks that the two agree.
     */
    private Long appInstanceSnapshotId;

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    /**
     * Boxed, so null means no status is stored; it is separate from lastCertificationDecision, and
     * setting one leaves the other unchanged.
     */
    private Integer certified;

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }
}
