package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * A request: who asks for what (its beneficiaries with their entities, or its target entities),
 * under which model, and where it stands. Its stored form is BasicRequest.
 */
public interface Request extends Serializable {

    Long getRequestKey();

    void setRequestKey(Long requestKey);

    String getRequestID();

    void setRequestID(String requestID);

    String getRequestModelName();

    void setRequestModelName(String requestModelName);

    String getRequestTemplateName();

    void setRequestTemplateName(String requestTemplateName);

    String getRequestStatus();

    void setRequestStatus(String requestStatus);

    /** The key of the request's stage (see RequestStage). */
    Long getRequestStage();

    void setRequestStage(Long requestStage);

    String getRequesterKey();

    void setRequesterKey(String requesterKey);

    String getBeneficiaryType();

    void setBeneficiaryType(String beneficiaryType);

    String getJustification();

    void setJustification(String justification);

    Date getExecutionDate();

    void setExecutionDate(Date executionDate);

    Date getCreationDate();

    void setCreationDate(Date creationDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    /** The kernel process that carries the request out; 0 while there is none. */
    long getOrchID();

    void setOrchID(long orchID);

    /** The event of that process that waits for the request; 0 while there is none. */
    long getEventID();

    void setEventID(long eventID);

    /** "true" for the parent of a bulk request, else "false" (or null). */
    String isParent();

    void setIsParent(String isParent);

    String getDependsOnRequestId();

    void setDependsOnRequestId(String dependsOnRequestId);

    /** Whether the request only records an operation that was carried out directly. */
    boolean isDirectOperation();

    void setIsDirectOperation(boolean isDirectOperation);

    String getErrorMessage();

    void setErrorMessage(String errorMessage);

    Request getParentRequest();

    void setParentRequest(Request parentRequest);

    List<Request> getChildRequests();

    void setChildRequests(List<Request> childRequests);

    List<Beneficiary> getBeneficiaries();

    void setBeneficiaries(List<Beneficiary> beneficiaries);

    List<RequestEntity> getTargetEntities();

    void setTargetEntities(List<RequestEntity> targetEntities);

    List<RequestTemplateAttribute> getTemplateAttributes();

    void setTemplateAttributes(List<RequestTemplateAttribute> templateAttributes);

    /** The request's additional attributes: they are kept with its template attributes. */
    List<RequestTemplateAttribute> getAdditionalAttributes();

    List<ApprovalData> getApprovalData();

    void setApprovalData(List<ApprovalData> approvalData);

    OperationContext getRequestContext();

    void setRequestContext(OperationContext requestContext);

    /** Gives the beneficiaries, their entities and the entities' attributes their owners. */
    void updateBeneficiaries();

    /** Gives the target entities and their attributes their owners. */
    void updateEntities();

    /** Gives the template attributes their request. */
    void updateTemplateAttributes();

    /** Makes a copy of the beneficiary with a copy of the one entity this request's beneficiary. */
    void populateRequestBeneficiaries(Beneficiary beneficiary, RequestBeneficiaryEntity entity);

    /** Makes a copy of the entity this request's target entity. */
    void populateTargetEntities(RequestEntity entity);

    /** Gives this request copies of the attributes. */
    void populateAdditionalAttributes(List<RequestTemplateAttribute> attributes);

    /** Whether the request is in the stage of the name. */
    boolean isRequestInStage(String stageName, List<RequestStage> stages);

    /** Whether the request may still be withdrawn: its stage is not a final one. */
    boolean isRequestWithdrawAllowed(List<RequestStage> stages);
}
