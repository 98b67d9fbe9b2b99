package oracle.iam.certification.vo.base;

public class AbstractDomainObject {

    private Long entityId;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
