/*
 * Plain serializable holder: each field has a getter and all but metadata a setter, and no method
 * checks or converts a value. The wrapper-typed fields can be null, while certifiable, a
 * primitive, starts false and cannot be left unset. getMetadata hands out the list itself, so
 * callers fill it in place.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * A catalog item (a CATALOG row): the entity it offers (type and key), its names, description, category
 * and tags, who approves, fulfils and certifies it, its risk, its user-defined attributes' values
 * (metadata) and its hierarchical data (an XML document). A field left null is not changed by an update.
 */
public class Catalog implements Serializable {

    /**
     * Key of the item; CatalogAuditUtil writes it as CATALOG_ID and as the id attribute of its
     * XML.
     */
    private Long id;
    /**
     * The single-type import makes OIMType here the platform enum, not the OIMType declared in
     * this package; Utility.reCalculateTags uses it to pick a catalogable.
     */
    private OIMType entityType;
    /**
     * Entity key kept as text; reCalculateTags passes it to the catalogable's getAutoTag.
     */
    private String entityKey;
    /**
     * Name, display name and description become the tags in reCalculateTags when the type has no
     * catalogable; null or empty ones are skipped there.
     */
    private String entityName;
    private String entityDisplayName;
    private String entityDescription;
    private String categoryName;
    /**
     * reCalculateTags adds this text as one entry, so its words are not deduplicated against the
     * auto tags.
     */
    private String userDefinedTags;
    private String auditObjectives;
    /**
     * Integer so an unset risk stays null; CatalogAuditUtil then leaves itemRisk out of the XML.
     */
    private Integer itemRisk;
    private Date riskScoreUpdateTime;
    /**
     * Approver, fulfilment and certifier are each given as a user and a role, both kept as text.
     */
    private String approverUser;
    private String approverRole;
    private String fulFillMentUser;
    private String fulFillMentRole;
    private String certifierUser;
    private String certifierRole;
    /**
     * Boolean rather than boolean, so null stands for "not given" and the audit XML omits the
     * element.
     */
    private Boolean requestable;
    /**
     * Utility sets it from a CatalogLightVO only when that value is non-null, 1 giving true and
     * any other number false.
     */
    private Boolean deleted;
    /**
     * Primitive, so it cannot be null and a new item reports false.
     */
    private boolean certifiable;
    private Date updateDate;
    private String hierarchicalData;
    /**
     * Created with the item; no method here replaces it, as there is no setter.
     */
    private List<MetaData> metadata = new ArrayList<MetaData>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public OIMType getEntityType() {
        return entityType;
    }

    public void setEntityType(OIMType entityType) {
        this.entityType = entityType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUserDefinedTags() {
        return userDefinedTags;
    }

    public void setUserDefinedTags(String userDefinedTags) {
        this.userDefinedTags = userDefinedTags;
    }

    public String getAuditObjectives() {
        return auditObjectives;
    }

    public void setAuditObjectives(String auditObjectives) {
        this.auditObjectives = auditObjectives;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Date getRiskScoreUpdateTime() {
        return riskScoreUpdateTime;
    }

    public void setRiskScoreUpdateTime(Date riskScoreUpdateTime) {
        this.riskScoreUpdateTime = riskScoreUpdateTime;
    }

    public String getApproverUser() {
        return approverUser;
    }

    public void setApproverUser(String approverUser) {
        this.approverUser = approverUser;
    }

    public String getApproverRole() {
        return approverRole;
    }

    public void setApproverRole(String approverRole) {
        this.approverRole = approverRole;
    }

    public String getFulFillMentUser() {
        return fulFillMentUser;
    }

    public void setFulFillMentUser(String fulFillMentUser) {
        this.fulFillMentUser = fulFillMentUser;
    }

    public String getFulFillMentRole() {
        return fulFillMentRole;
    }

    public void setFulFillMentRole(String fulFillMentRole) {
        this.fulFillMentRole = fulFillMentRole;
    }

    public String getCertifierUser() {
        return certifierUser;
    }

    public void setCertifierUser(String certifierUser) {
        this.certifierUser = certifierUser;
    }

    /**
     * Getter of certifierRole, paired with setCertifierRole; CatalogAuditUtil reads the role
     * through this name.
     */
    public String getCertfierRole() {
        return certifierRole;
    }

    public void setCertifierRole(String certifierRole) {
        this.certifierRole = certifierRole;
    }

    /**
     * Returns the wrapper, so unboxing a null result into a boolean throws NullPointerException.
     */
    public Boolean isRequestable() {
        return requestable;
    }

    public void setRequestable(Boolean requestable) {
        this.requestable = requestable;
    }

    /**
     * Can return null; Utility leaves it null when the source deleted flag is null, so callers
     * that unbox must check first.
     */
    public Boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getHierarchicalData() {
        return hierarchicalData;
    }

    public void setHierarchicalData(String hierarchicalData) {
        this.hierarchicalData = hierarchicalData;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this item.
     */
    public List<MetaData> getMetadata() {
        return metadata;
    }


}
