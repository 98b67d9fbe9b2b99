/*
 * Gathers one entitlement value of an application instance with its attribute, owner, glossary and
 * display details, the users who hold it, and a map of extra fields. It adds only fields and plain
 * accessors to BaseCatalog. The users list points to IDCEndPointUser records, each with its own
 * account and ids. Nothing here checks or links the values it stores.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.util.List;
import oracle.iam.certification.vo.base.BaseCatalog;
/** An entitlement value of an application instance as a certification shows it. */
public class IDCEndPointAttributeValue extends BaseCatalog {

	/**
	 * Shares its name with a field of IDCAttributeValue and of IDCPolicyAttributeWrapper, but
	 * nothing here ties the values together.
	 */
	private Long iamAttributeValueId;

	public Long getIamAttributeValueId() {
		return iamAttributeValueId;
	}

	public void setIamAttributeValueId(Long iamAttributeValueId) {
		this.iamAttributeValueId = iamAttributeValueId;
	}
    private Long attributeId;
    /**
     * Held by reference and null until set; each IDCEndPointUser carries its own attributeValueId
     * and attributeId, and nothing here keeps those in step with this value's ids.
     */
    private List<IDCEndPointUser> users;
    /**
     * dataOwner and dataOwnerId are two separate fields with separate accessors; setting one
     * leaves the other as it was, so they can disagree.
     */
    private Long dataOwner;
    private Long endPointId;
    private String value;
    private String glossaryDefinition;
    private String glossaryShortDescription;
    private String category;
    private String auditObjective;
    private String attributeLabel;
    private String attributeName;
    private Long dataOwnerId;

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public List<IDCEndPointUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCEndPointUser> users) {
        this.users = users;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGlossaryDefinition() {
        return glossaryDefinition;
    }

    public void setGlossaryDefinition(String glossaryDefinition) {
        this.glossaryDefinition = glossaryDefinition;
    }

    public String getGlossaryShortDescription() {
        return glossaryShortDescription;
    }

    public void setGlossaryShortDescription(String glossaryShortDescription) {
        this.glossaryShortDescription = glossaryShortDescription;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Long getDataOwnerId() {
        return dataOwnerId;
    }

    public void setDataOwnerId(Long dataOwnerId) {
        this.dataOwnerId = dataOwnerId;
    }

    private String appInstanceDisplayName;
    /**
     * The same map reference goes in and comes out, so changes made through the getter's result
     * show up here.
     */
    private Map<String, Object> udfMap;

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    /**
     * A boxed Integer, not a boolean, so it can be null or any number; the class assigns no
     * meaning to particular values.
     */
    private Integer belongsToMe;
    private String namespaceName;

    public Integer getBelongsToMe() {
        return belongsToMe;
    }

    public void setBelongsToMe(Integer belongsToMe) {
        this.belongsToMe = belongsToMe;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    /**
     * Declared as a plain string, so any type name is accepted as given.
     */
    private String entityType;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
