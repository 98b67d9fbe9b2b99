/*
 * Holds one certification item with ids for a role, an attribute value, a user, an account and an
 * application instance snapshot, plus its EntityType, name, definition, comments, owner and a map
 * of extra values. It extends BaseCatalog and adds only plain getters and setters, so no field is
 * derived from another.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import oracle.iam.certification.vo.base.BaseCatalog;

import java.util.List;
import java.util.Date;
public class IDCAccountAttributeAndRoleWrapper extends BaseCatalog {

    /**
     * The class does not tie this value to which of roleId or attributeValueId is set; both are
     * plain fields that read null until set.
     */
    private CertificationConstants.EntityType entityType;
    private Long roleId;
    private Long attributeValueId;
    private Long appInstanceSnapshotId;
    private String comments;
    private Long userId;
    private Long accountId;
    private String definition;
    private String name;
    /**
     * dataOwner is a Long id, not a User.
     */
    private Long dataOwner;
    /**
     * iamId is a separate Long from roleId and attributeValueId; setting it does not fill either.
     */
    private Long iamId;

    public CertificationConstants.EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(CertificationConstants.EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Long getIamId() {
        return iamId;
    }

    public void setIamId(Long iamId) {
        this.iamId = iamId;
    }

    /**
     * Untyped Object values keyed by String; declared apart from the other fields, but like them
     * null until set and returned as the stored reference.
     */
    private Map<String, Object> udfMap;

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
