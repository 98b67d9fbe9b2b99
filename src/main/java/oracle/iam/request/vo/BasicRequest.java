/*
 * Implements Request as a mutable bean in which each property maps to one field, plus methods that
 * wire owned objects back to this request. Building from RequestData stores the data's own lists,
 * so changes on either side show in both; additional attributes are the exception, since they
 * force a fresh template list. The update methods replace null lists with empty ones and point
 * every beneficiary, entity and template attribute at its owner. The populate methods reset a list
 * to copies of one item and then call the matching update. Stage queries resolve the stage key
 * through a list of stages the caller supplies.
 */
package oracle.iam.request.vo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The stored form of a request (table REQUEST with its parts): each property is a field of its
 * name. A request made from request data shares the data's beneficiaries and entities.
 */
public class BasicRequest implements Request {

    /** The stages after which a request is over. */
    private static final List<String> FINAL_STAGES = List.of("Request Completed", "Request Withdrawn", "Request Closed",
                                                             "Request Failed", "Request Approval Rejected",
                                                             "Operation Approval Rejected");

    private Long requestKey;
    private String requestID;
    private String requestModelName;
    private String requestTemplateName;
    private String requestStatus;
    /**
     * Key of the current stage; stageName matches it against RequestStage keys rather than against
     * a name.
     */
    private Long requestStage;
    private String requesterKey;
    private String beneficiaryType;
    private String justification;
    private Date executionDate;
    private Date creationDate;
    private Date endDate;
    /**
     * Primitive ids read 0 until they are set.
     */
    private long orchID;
    private long eventID;
    /**
     * Kept as text; RequestUtil.filterChildRequestByLoggedInUser treats only the exact string
     * "true" as marking a parent.
     */
    private String isParent;
    private String dependsOnRequestId;
    private boolean isDirectOperation;
    private String errorMessage;
    private Request parentRequest;
    /**
     * The lists start empty, so a request built with the default constructor returns null lists
     * only after a setter or the data constructor stores null.
     */
    private List<Request> childRequests = new ArrayList<Request>();
    private List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
    private List<RequestEntity> targetEntities = new ArrayList<RequestEntity>();
    private List<RequestTemplateAttribute> templateAttributes = new ArrayList<RequestTemplateAttribute>();
    private List<ApprovalData> approvalData = new ArrayList<ApprovalData>();
    private OperationContext requestContext;

    public BasicRequest() {
    }

    /**
     * A request of the data: its template name, justification, execution date, beneficiaries,
     * target entities (each null when the data gives none) and its template and additional
     * attributes.
     */
    public BasicRequest(RequestData requestData) {
        requestTemplateName = requestData.getRequestTemplateName();
        justification = requestData.getJustification();
        executionDate = requestData.getExecutionDate();
        beneficiaries = requestData.getBeneficiaries();
        targetEntities = requestData.getTargetEntities();
        templateAttributes = requestData.getTemplateAttributes();
        // Additional attributes are appended to a new list, leaving the data's template list
        // unchanged; for example, two template attributes and one additional attribute give a
        // three-element list here. Without additional attributes, the data's list is shared as it
        // is.
        if (requestData.getAdditionalAttributes() != null) {
            templateAttributes = templateAttributes == null ? new ArrayList<RequestTemplateAttribute>()
                : new ArrayList<RequestTemplateAttribute>(templateAttributes);
            templateAttributes.addAll(requestData.getAdditionalAttributes());
        }
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestModelName() {
        return requestModelName;
    }

    public void setRequestModelName(String requestModelName) {
        this.requestModelName = requestModelName;
    }

    public String getRequestTemplateName() {
        return requestTemplateName;
    }

    public void setRequestTemplateName(String requestTemplateName) {
        this.requestTemplateName = requestTemplateName;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public Long getRequestStage() {
        return requestStage;
    }

    public void setRequestStage(Long requestStage) {
        this.requestStage = requestStage;
    }

    public String getRequesterKey() {
        return requesterKey;
    }

    public void setRequesterKey(String requesterKey) {
        this.requesterKey = requesterKey;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getOrchID() {
        return orchID;
    }

    public void setOrchID(long orchID) {
        this.orchID = orchID;
    }

    public long getEventID() {
        return eventID;
    }

    public void setEventID(long eventID) {
        this.eventID = eventID;
    }

    public String isParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public String getDependsOnRequestId() {
        return dependsOnRequestId;
    }

    public void setDependsOnRequestId(String dependsOnRequestId) {
        this.dependsOnRequestId = dependsOnRequestId;
    }

    public boolean isDirectOperation() {
        return isDirectOperation;
    }

    public void setIsDirectOperation(boolean isDirectOperation) {
        this.isDirectOperation = isDirectOperation;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Request getParentRequest() {
        return parentRequest;
    }

    public void setParentRequest(Request parentRequest) {
        this.parentRequest = parentRequest;
    }

    public List<Request> getChildRequests() {
        return childRequests;
    }

    public void setChildRequests(List<Request> childRequests) {
        this.childRequests = childRequests;
    }

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    public void setBeneficiaries(List<Beneficiary> beneficiaries) {
        this.beneficiaries = beneficiaries;
    }

    public List<RequestEntity> getTargetEntities() {
        return targetEntities;
    }

    public void setTargetEntities(List<RequestEntity> targetEntities) {
        this.targetEntities = targetEntities;
    }

    public List<RequestTemplateAttribute> getTemplateAttributes() {
        return templateAttributes;
    }

    public void setTemplateAttributes(List<RequestTemplateAttribute> templateAttributes) {
        this.templateAttributes = templateAttributes;
    }

    /**
     * Returns the same list as getTemplateAttributes, since the constructor merges template and
     * additional attributes into one list.
     */
    public List<RequestTemplateAttribute> getAdditionalAttributes() {
        return templateAttributes;
    }

    public List<ApprovalData> getApprovalData() {
        return approvalData;
    }

    public void setApprovalData(List<ApprovalData> approvalData) {
        this.approvalData = approvalData;
    }

    public OperationContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(OperationContext requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * Call this once beneficiaries are set and before they are used through the request: it gives
     * each beneficiary its back-reference and links each of its entities to it.
     */
    public void updateBeneficiaries() {
        if (beneficiaries == null) {
            beneficiaries = new ArrayList<Beneficiary>();
        }
        // Tracks entities by object identity, not equals, so only the very same object seen under
        // an earlier beneficiary counts as held.
        Set<RequestBeneficiaryEntity> held = Collections.newSetFromMap(new IdentityHashMap<RequestBeneficiaryEntity, Boolean>());
        for (Beneficiary beneficiary : beneficiaries) {
            beneficiary.setRequest(this);
            if (beneficiary.getTargetEntities() != null) {
                // an entity that an earlier beneficiary holds too (one list for all) becomes a copy of its own
                List<RequestBeneficiaryEntity> own = new ArrayList<RequestBeneficiaryEntity>();
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    own.add(held.add(entity) ? entity : entity.copy());
                }
                // Replaces the beneficiary's list only when it differs from own under element
                // equals.
                if (!own.equals(beneficiary.getTargetEntities())) {
                    beneficiary.setTargetEntities(own);
                }
                // Links run over the list the beneficiary now holds, so later beneficiaries link
                // their copies rather than the shared originals.
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    entity.link(beneficiary);
                }
            }
        }
    }

    public void updateEntities() {
        if (targetEntities == null) {
            targetEntities = new ArrayList<RequestEntity>();
        }
        // Each entity is linked to this request as its owner.
        for (RequestEntity entity : targetEntities) {
            entity.link(this);
        }
    }

    public void updateTemplateAttributes() {
        if (templateAttributes == null) {
            templateAttributes = new ArrayList<RequestTemplateAttribute>();
        }
        // Each template attribute receives this request as its owner.
        for (RequestTemplateAttribute attribute : templateAttributes) {
            attribute.setRequest(this);
        }
    }

    public void populateRequestBeneficiaries(Beneficiary beneficiary, RequestBeneficiaryEntity entity) {
        // Builds a fresh beneficiary with the same type and key holding a copy of the entity, so
        // the caller's objects are not linked; any earlier beneficiaries are discarded.
        Beneficiary copy = new Beneficiary(beneficiary.getBeneficiaryType(), beneficiary.getBeneficiaryKey());
        copy.getTargetEntities().add(entity.copy());
        beneficiaries = new ArrayList<Beneficiary>(List.of(copy));
        updateBeneficiaries();
    }

    public void populateTargetEntities(RequestEntity entity) {
        // Replaces all target entities with a copy of the one given; only the copy is linked by
        // updateEntities.
        targetEntities = new ArrayList<RequestEntity>(List.of(entity.copy()));
        updateEntities();
    }

    public void populateAdditionalAttributes(List<RequestTemplateAttribute> attributes) {
        templateAttributes = new ArrayList<RequestTemplateAttribute>();
        if (attributes != null) {
            for (RequestTemplateAttribute attribute : attributes) {
                // Rebuilds each attribute from its name, type and value only, so no other state on
                // the given attributes is carried over; a null list leaves the result empty.
                templateAttributes.add(new RequestTemplateAttribute(attribute.getName(), attribute.getType(),
                                                                    attribute.getValue()));
            }
        }
        updateTemplateAttributes();
    }

    public boolean isRequestInStage(String stageName, List<RequestStage> stages) {
        // True only when the current stage key resolves to a stage with exactly this name; an
        // unknown key resolves to null and matches no non-null name.
        return stageName.equals(stageName(stages));
    }

    public boolean isRequestWithdrawAllowed(List<RequestStage> stages) {
        // A stage key missing from the list gives null, which is not in FINAL_STAGES, so
        // withdrawal then counts as allowed.
        return !FINAL_STAGES.contains(stageName(stages));
    }

    private String stageName(List<RequestStage> stages) {
        // Linear search comparing each stage's key with requestStage by equals; the first match
        // wins, and no match, or a null requestStage, gives null.
        for (RequestStage stage : stages) {
            if (stage.getStageKey().equals(requestStage)) {
                return stage.getStageName();
            }
        }
        return null;
    }
}
