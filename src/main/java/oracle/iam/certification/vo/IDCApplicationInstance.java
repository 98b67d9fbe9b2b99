/*
 * Describes one application instance under certification: its id, name, display name, description,
 * category, audit objective, owner, namespace, entity type and a map of extra values. It extends
 * AbstractDomainObject and adds only getters and setters, so nothing here is computed or
 * validated.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCApplicationInstance extends AbstractDomainObject {

    private Long iamApplicationInstanceId;
    /**
     * Owner as a Long id rather than a User.
     */
    private Long dataOwner;
    private String name;
    private String auditObjective;
    private String entityDisplayName;
    private String entityDescription;
    private String category;

    public Long getIamApplicationInstanceId() {
        return iamApplicationInstanceId;
    }

    public void setIamApplicationInstanceId(Long iamApplicationInstanceId) {
        this.iamApplicationInstanceId = iamApplicationInstanceId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * namespaceName is a plain String, not checked against anything here.
     */
    private String namespaceName;
    /**
     * Untyped Object values keyed by String; the map is stored and returned by reference, so
     * changes through either side are visible to the other.
     */
    private Map<String, Object> uDFData;

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public Map<String, Object> getUDFData() {
        return uDFData;
    }

    public void setUDFData(Map<String, Object> uDFData) {
        this.uDFData = uDFData;
    }

    /**
     * Entity type is a free String here, unlike the EntityType enum on CertificationTaskAction, so
     * any text is accepted.
     */
    private String entityType;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
