/*
 * Holds a catalog item's extra certification values: its entity type as text and as OIMType, the
 * ids of its application instance snapshot, identity and delegated reviewer, a description, a
 * display name and user-defined fields. Each getter returns the field exactly as set, and nothing
 * is checked or defaulted, so unset values are null.
 */
package oracle.iam.certification.vo;

import oracle.iam.platform.utils.vo.OIMType;
import java.util.Map;
import oracle.iam.certification.vo.base.BaseCatalog;
public class CatalogItemWrapper extends BaseCatalog {

    /**
     * The text type and catalogEntityType are set separately, and nothing here keeps them
     * consistent.
     */
    private String entityType;
    private Long appInstanceSnapshotId;
    private Long iamId;
    private oracle.iam.platform.utils.vo.OIMType catalogEntityType;
    private Long delegatedReviewerId;
    private String description;
    private String entityDisplayName;
    /**
     * The map is kept by reference, so later changes by the caller show through getUdfMap.
     */
    private Map<String, Object> udfMap;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    public Long getIamId() {
        return iamId;
    }

    public void setIamId(Long iamId) {
        this.iamId = iamId;
    }

    public oracle.iam.platform.utils.vo.OIMType getCatalogEntityType() {
        return catalogEntityType;
    }

    public void setCatalogEntityType(oracle.iam.platform.utils.vo.OIMType catalogEntityType) {
        this.catalogEntityType = catalogEntityType;
    }

    public Long getDelegatedReviewerId() {
        return delegatedReviewerId;
    }

    public void setDelegatedReviewerId(Long delegatedReviewerId) {
        this.delegatedReviewerId = delegatedReviewerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
