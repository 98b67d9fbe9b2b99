/*
 * Describes one application endpoint in a certification with its names, display texts, owner,
 * namespace, type and a map of extra fields, set and read through plain accessors with no checks.
 * Like IDCAttributeValue and IDCRole, it extends AbstractDomainObject.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Date;

public class IDCEndPoint extends AbstractDomainObject {

    private String name;
    private String displayName;
    private String auditObjective;
    private String category;
    /**
     * A boxed owner id, so it is null until set.
     */
    private Long dataOwner;
    private String entityDescription;
    /**
     * A primitive long, unlike the boxed ids elsewhere: it reads 0 until set and cannot hold null,
     * and passing a null Long to the setter throws a NullPointerException on unboxing.
     */
    private long iamEndPointId;
    private String entityDisplayName;
    private String namespaceName;
    private String entityType;
    /**
     * Kept and returned as the same map, so callers who change the returned map change this
     * endpoint's map; it is null until set.
     */
    private Map<String, Object> udfMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public long getIamEndPointId() {
        return iamEndPointId;
    }

    public void setIamEndPointId(long iamEndPointId) {
        this.iamEndPointId = iamEndPointId;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
