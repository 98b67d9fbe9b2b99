/*
 * Holds the state of one certification as plain mutable properties, each read and written through
 * a getter and setter pair with no validation or derived values. Nothing is computed here; the
 * class only carries what a caller sets, so every field stays at its Java default until set. It
 * overrides neither equals nor hashCode, so two instances with the same certificationId are still
 * different keys in a set or map.
 */
package oracle.iam.certification.vo;

import oracle.iam.oimcommon.vo.User;

import java.util.Date;

public class CertificationInstance {

    /**
     * One of two Long ids on this class, the other being certId; the setters do not keep them in
     * step, so a caller must set each one it needs.
     */
    private Long certificationId;
    /**
     * Boxed, so it reads null until set, unlike the primitive percent and flag fields below.
     */
    private Integer status;
    private String name;
    private String businessUnitName;
    /**
     * Date is mutable and the getter returns the stored reference, so changing the returned Date
     * also changes this instance; the same holds for the other Date fields.
     */
    private Date startDate;
    private Date createDate;
    private Date endDate;
    private Date lastModifiedDate;
    private User certifier;
    private String createUser;
    private String updateUser;
    /**
     * Primitive flags read false until set, so an unset instance looks non-incremental and not
     * pending.
     */
    private boolean incremental;
    /**
     * Stored independently of incremental; nothing here clears it when incremental is set to
     * false.
     */
    private Date incrementalBaseDate;
    private boolean incrementalWithPreviousStatus;
    /**
     * Integer current phase, while totalPhases uses its own TotalPhases type; no check keeps phase
     * within that total.
     */
    private Integer phase;
    private TotalPhases totalPhases;
    /**
     * Primitive ints default to 0, so a value of 0 cannot tell a real zero from one never set; no
     * range such as 0 to 100 is enforced.
     */
    private int phase1PercentComplete;
    private int phase2PercentComplete;
    private boolean pending;
    private Integer type;
    private Long certId;
    /**
     * Kept as a String here, whereas IDCAccountAttribute holds its remediation status as an
     * Integer.
     */
    private String remediationStatus;

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessUnitName() {
        return businessUnitName;
    }

    public void setBusinessUnitName(String businessUnitName) {
        this.businessUnitName = businessUnitName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public User getCertifier() {
        return certifier;
    }

    public void setCertifier(User certifier) {
        this.certifier = certifier;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public Date getIncrementalBaseDate() {
        return incrementalBaseDate;
    }

    public void setIncrementalBaseDate(Date incrementalBaseDate) {
        this.incrementalBaseDate = incrementalBaseDate;
    }

    public boolean isIncrementalWithPreviousStatus() {
        return incrementalWithPreviousStatus;
    }

    public void setIncrementalWithPreviousStatus(boolean incrementalWithPreviousStatus) {
        this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
    }

    public Integer getPhase() {
        return phase;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public TotalPhases getTotalPhases() {
        return totalPhases;
    }

    public void setTotalPhases(TotalPhases totalPhases) {
        this.totalPhases = totalPhases;
    }

    public int getPhase1PercentComplete() {
        return phase1PercentComplete;
    }

    public void setPhase1PercentComplete(int phase1PercentComplete) {
        this.phase1PercentComplete = phase1PercentComplete;
    }

    public int getPhase2PercentComplete() {
        return phase2PercentComplete;
    }

    public void setPhase2PercentComplete(int phase2PercentComplete) {
        this.phase2PercentComplete = phase2PercentComplete;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public String getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(String remediationStatus) {
        this.remediationStatus = remediationStatus;
    }
}
