package oracle.iam.certification.vo;

import oracle.iam.platform.utils.vo.OIMType;
import java.util.Map;
import oracle.iam.certification.vo.base.BaseCatalog;
public class CatalogItemWrapper extends BaseCatalog {

    private CertificationConstants.EntityType entityType;
    private Long appInstanceSnapshotId;
    private Long iamId;
    private oracle.iam.platform.utils.vo.OIMType catalogEntityType;
    private Long catalogEntityKey;
    private Long entityId;
    private Long delegatedReviewerId;
    private String description;
    private Integer itemRisk;
    private String entityDisplayName;
    private Map<String, Object> udfMap;

    public CertificationConstants.EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(CertificationConstants.EntityType entityType) {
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

    public Long getCatalogEntityKey() {
        return catalogEntityKey;
    }

    public void setCatalogEntityKey(Long catalogEntityKey) {
        this.catalogEntityKey = catalogEntityKey;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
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

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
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
