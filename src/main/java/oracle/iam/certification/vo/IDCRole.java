/*
 * Describes a role in a certification with its ids, owner, name, description, type, policies,
 * member users and a map of extra fields, on an AbstractDomainObject base. Besides plain
 * accessors, it offers an upper-case alias for the role id.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.util.List;
import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCRole extends AbstractDomainObject {

    private Long iamRoleId;
    private Long dataOwner;
    private String roleName;
    /**
     * Both lists are stored and returned by reference and stay null until set; each IDCPolicy
     * keeps its own attributes.
     */
    private List<IDCPolicy> policies;
    private List<IDCRoleUser> users;
    /**
     * Like the other udfMap fields, the getter returns the stored map itself.
     */
    private Map<String, Object> udfMap;

    public Long getIamRoleId() {
        return iamRoleId;
    }

    public void setIamRoleId(Long iamRoleId) {
        this.iamRoleId = iamRoleId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public List<IDCPolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<IDCPolicy> policies) {
        this.policies = policies;
    }

    public List<IDCRoleUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCRoleUser> users) {
        this.users = users;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    private String auditObjective;
    private String category;
    private String entityDisplayName;
    private String entityType;
    private String roleDescription;
    /**
     * A single boxed user id next to the users list; nothing here links it to any entry in that
     * list.
     */
    private Long userId;

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    public void setRoleDescription(String roleDescription) {
        this.roleDescription = roleDescription;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Delegates to getIamRoleId, and setIAMRoleId to setIamRoleId, so both spellings read and
     * write the one iamRoleId field; a subclass that overrides the lower-case pair changes the
     * upper-case pair too.
     */
    public Long getIAMRoleId() {
        return getIamRoleId();
    }

    public void setIAMRoleId(Long iamRoleId) {
        setIamRoleId(iamRoleId);
    }
}
