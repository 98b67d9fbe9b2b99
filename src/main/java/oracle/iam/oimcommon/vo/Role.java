/*
 * Carries one role: its id, name, description, catalog item, audit fields, item risk and extra
 * attributes, plus the users, role assignments, policies and policy associations attached to it.
 * Each accessor stores or returns the value as given, without checks or copies, so the lists and
 * the map are shared with the caller. Fields are null until set.
 */
package oracle.iam.oimcommon.vo;

import java.util.Map;
import java.util.Date;
import oracle.iam.catalog.vo.Catalog;
import java.util.List;

public class Role {

    private Long id;
    /**
     * policies holds Policy objects, while policyAssociations holds RolePolicyAssociation entries
     * keyed by policyId. The two lists are set separately, and nothing keeps a policy's id
     * matching an association's policyId.
     */
    private List<Policy> policies;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }

    /**
     * The fields from name onward are declared after the first accessors. None of them has an
     * initializer, so their position has no effect.
     */
    private String name;
    private Catalog catalog;
    /**
     * users and userRoleAssignments are likewise independent lists, and this class does not derive
     * one from the other.
     */
    private List<User> users;
    private List<UserRoleAssignment> userRoleAssignments;
    private List<RolePolicyAssociation> policyAssociations;
    private Date createDate;
    private String createdBy;
    private Date updateDate;
    private String updatedBy;
    private String description;
    /**
     * The role itself has only itemRisk. Summary risks tied to its policies are kept on
     * RolePolicyAssociation, and RiskConstants names the levels 3, 5 and 7.
     */
    private Integer itemRisk;
    private Map<String, Object> udfAttributeMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<UserRoleAssignment> getUserRoleAssignments() {
        return userRoleAssignments;
    }

    public void setUserRoleAssignments(List<UserRoleAssignment> userRoleAssignments) {
        this.userRoleAssignments = userRoleAssignments;
    }

    public List<RolePolicyAssociation> getPolicyAssociations() {
        return policyAssociations;
    }

    public void setPolicyAssociations(List<RolePolicyAssociation> policyAssociations) {
        this.policyAssociations = policyAssociations;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }
}
