/*
 * Holds a certification definition's settings: its id, name, numeric type, main reviewer,
 * incremental options, period and end dates, configuration and the class name of a custom
 * reviewer. Every field is set and read as given, with no validation or defaults, so any unset
 * field is null. This includes the Boolean flags, which throw on auto-unboxing when null.
 */
package oracle.iam.certification.vo;

import java.util.Date;

public class CertificationDefinition {

    private Long id;
    private String certificationName;
    private Integer certificationType;
    private Long mainReviewerId;
    /**
     * incremental, incrementalBaseDate and incrementalWithPreviousStatus are independent fields,
     * and nothing here requires the base date when incremental is true.
     */
    private Boolean incremental;
    private Date incrementalBaseDate;
    private Boolean incrementalWithPreviousStatus;
    /**
     * Dates are stored and returned by reference, so changing a passed-in or returned Date changes
     * this definition.
     */
    private Date certificationPeriod;
    private Date certificationEndDate;
    private IDCConfiguration configuration;
    /**
     * Only the name is held; this class neither loads nor checks it.
     */
    private String customReviewerClassName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public Integer getCertificationType() {
        return certificationType;
    }

    public void setCertificationType(Integer certificationType) {
        this.certificationType = certificationType;
    }

    public Long getMainReviewerId() {
        return mainReviewerId;
    }

    public void setMainReviewerId(Long mainReviewerId) {
        this.mainReviewerId = mainReviewerId;
    }

    public Boolean getIncremental() {
        return incremental;
    }

    public void setIncremental(Boolean incremental) {
        this.incremental = incremental;
    }

    public Date getIncrementalBaseDate() {
        return incrementalBaseDate;
    }

    public void setIncrementalBaseDate(Date incrementalBaseDate) {
        this.incrementalBaseDate = incrementalBaseDate;
    }

    public Boolean getIncrementalWithPreviousStatus() {
        return incrementalWithPreviousStatus;
    }

    public void setIncrementalWithPreviousStatus(Boolean incrementalWithPreviousStatus) {
        this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
    }

    public Date getCertificationPeriod() {
        return certificationPeriod;
    }

    public void setCertificationPeriod(Date certificationPeriod) {
        this.certificationPeriod = certificationPeriod;
    }

    public Date getCertificationEndDate() {
        return certificationEndDate;
    }

    public void setCertificationEndDate(Date certificationEndDate) {
        this.certificationEndDate = certificationEndDate;
    }

    public IDCConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IDCConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getCustomReviewerClassName() {
        return customReviewerClassName;
    }

    public void setCustomReviewerClassName(String customReviewerClassName) {
        this.customReviewerClassName = customReviewerClassName;
    }
}
