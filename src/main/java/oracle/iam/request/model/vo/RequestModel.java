package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * A kind of request: the operation on an entity type that it asks for, what it allows (bulk,
 * beneficiaries, self requests, anonymous callers), how it is approved and carried out, and what
 * runs once it is submitted.
 */
public class RequestModel implements Serializable {

    private String name;
    private String entityType;
    private String operation;
    private boolean createRequest;
    private boolean bulk;
    private boolean beneficiaryExists;
    private Boolean entitytypeInBulk;
    private Boolean selfRequest;
    private boolean loginRequired;
    private boolean deprecated;
    private Approval approval;
    private Orchestration orchestration;
    private PostSubmission postSubmission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /** Whether the request creates its entity (so the entity has no key yet). */
    public boolean isCreateRequest() {
        return createRequest;
    }

    public void setCreateRequest(boolean createRequest) {
        this.createRequest = createRequest;
    }

    public boolean isBulk() {
        return bulk;
    }

    public void setBulk(boolean bulk) {
        this.bulk = bulk;
    }

    public boolean isBeneficiaryExists() {
        return beneficiaryExists;
    }

    public void setBeneficiaryExists(boolean beneficiaryExists) {
        this.beneficiaryExists = beneficiaryExists;
    }

    /** Whether a beneficiary's entities in a bulk request may be of different sub types. */
    public Boolean isEntitytypeInBulk() {
        return entitytypeInBulk;
    }

    public void setEntitytypeInBulk(Boolean entitytypeInBulk) {
        this.entitytypeInBulk = entitytypeInBulk;
    }

    public Boolean isSelfRequest() {
        return selfRequest;
    }

    public void setSelfRequest(Boolean selfRequest) {
        this.selfRequest = selfRequest;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public Approval getApproval() {
        return approval;
    }

    public void setApproval(Approval approval) {
        this.approval = approval;
    }

    public Orchestration getOrchestration() {
        return orchestration;
    }

    public void setOrchestration(Orchestration orchestration) {
        this.orchestration = orchestration;
    }

    public PostSubmission getPostSubmission() {
        return postSubmission;
    }

    public void setPostSubmission(PostSubmission postSubmission) {
        this.postSubmission = postSubmission;
    }
}
