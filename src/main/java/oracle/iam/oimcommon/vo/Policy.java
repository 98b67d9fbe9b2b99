/*
 * Carries one policy: its id, name, description, comments and audit fields, plus three lists of
 * what it covers (resources, application instances and attribute values). Each getter returns the
 * stored value and each setter stores the value passed, with no checks or copies, so each list is
 * shared with whoever set it.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.util.List;

public class Policy {

    private Long id;
    private String name;
    private String description;
    private String comments;
    /**
     * createdBy and updatedBy are Strings, as in Account and Role, while RoleGrant holds them as
     * Long.
     */
    private String createdBy;
    private Date createDate;
    private String updatedBy;
    private Date updateDate;
    /**
     * The three lists are set independently. Nothing ties an ApplicationInstance in
     * applicationInstances to a PolicyAttributeValue in attributeValues. Any list is null until
     * its setter is called, so callers that iterate one should test it for null first.
     */
    private List<Resource> resources;
    private List<ApplicationInstance> applicationInstances;
    private List<PolicyAttributeValue> attributeValues;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public List<ApplicationInstance> getApplicationInstances() {
        return applicationInstances;
    }

    public void setApplicationInstances(List<ApplicationInstance> applicationInstances) {
        this.applicationInstances = applicationInstances;
    }

    public List<PolicyAttributeValue> getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(List<PolicyAttributeValue> attributeValues) {
        this.attributeValues = attributeValues;
    }
}
