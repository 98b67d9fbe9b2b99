/*
 * Represents one account under certification, with its application instance, owner, user, type,
 * state and a nested IDCAttributes collection. Apart from plain getters and setters,
 * hasRevokedAttributes walks the nested attributes and reports whether any attribute has a revoked
 * value. Every field is an object or boxed type, so each reads null until set.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;

import java.util.Date;

public class IDCAccount extends AbstractDomainObject {

    private Long iamAccountId;
    private String appInstanceDisplayName;
    private Long appInstanceId;
    private String description;
    private String auditObjective;
    private String category;
    /**
     * dataOwner is stored as a Long id, not a User object.
     */
    private Long dataOwner;
    private String entityDisplayName;
    /**
     * entityType here is a String, unlike the EntityType enum used on
     * IDCAccountAttributeAndRoleWrapper, so any text is accepted.
     */
    private String entityType;
    private String name;
    private Long itResourceTypeId;
    private String itResourceTypeName;
    /**
     * Read by hasRevokedAttributes; if left null the account reports no revoked attributes.
     */
    private IDCAttributes iDCAttributes;

    public Long getIamAccountId() {
        return iamAccountId;
    }

    public void setIamAccountId(Long iamAccountId) {
        this.iamAccountId = iamAccountId;
    }

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }

    public Long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(Long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getItResourceTypeId() {
        return itResourceTypeId;
    }

    public void setItResourceTypeId(Long itResourceTypeId) {
        this.itResourceTypeId = itResourceTypeId;
    }

    public String getItResourceTypeName() {
        return itResourceTypeName;
    }

    public void setItResourceTypeName(String itResourceTypeName) {
        this.itResourceTypeName = itResourceTypeName;
    }

    public IDCAttributes getIDCAttributes() {
        return iDCAttributes;
    }

    public void setIDCAttributes(IDCAttributes iDCAttributes) {
        this.iDCAttributes = iDCAttributes;
    }

    private Long userId;
    /**
     * accountType and state are Integer codes with no range check here; they read null until set.
     */
    private Integer accountType;
    private Integer state;
    /**
     * Kept apart from appInstanceId; setting one does not change the other.
     */
    private Long appInstanceSnapshotId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    /** Whether a reviewer revoked any value of the account's attributes. */
    public boolean hasRevokedAttributes() {
        // Guard for an account without attributes: a null collection skips the loop and falls
        // through to false rather than throwing.
        if (iDCAttributes != null) {
            // Stops at the first attribute with a revoked value, so for three attributes where the
            // second has one, the third is never checked.
            for (IDCAttribute attribute : iDCAttributes.getAll()) {
                if (attribute.hasAnyRevokedValue()) {
                    return true;
                }
            }
        }
        // Reached when the collection is null, empty, or no attribute has a revoked value.
        return false;
    }
}
