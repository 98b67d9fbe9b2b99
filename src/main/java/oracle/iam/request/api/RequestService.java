package oracle.iam.request.api;

import java.util.List;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.EntityNotRequestedException;
import oracle.iam.request.exception.InvalidBeneficiaryTypeException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoBeneficiaryException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.vo.OperationResult;

/**
 * The request service: submits requests (and drafts of them), changes, withdraws and closes
 * them, and reads requests, their history and the request models with their data sets, on
 * behalf of the signed-in user.
 */
public interface RequestService {

    /** Submits the request of the data; answers its id. */
    String submitRequest(RequestData requestData) throws InvalidRequestException, RequestServiceException,
        BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException;

    /** Carries the operation of the data out directly or as a request, as intended and allowed. */
    OperationResult doOperation(RequestData requestData, OIMService.Intent intent) throws OIMServiceException;

    String saveDraftRequest(RequestData requestData) throws RequestServiceException;

    Request updateDraftRequest(String requestId, RequestData requestData, Boolean draftRequestSubmissionFlow)
        throws RequestServiceException;

    void deleteDraftRequest(String requestId) throws RequestServiceException;

    void submitDraftRequest(String requestId, RequestData requestData) throws RequestServiceException,
        InvalidRequestDataException, InvalidRequestException;

    void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException;

    void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException;

    boolean canUserWithdrawRequest(Request request) throws RequestServiceException, AccessDeniedException;

    boolean canUserCloseRequest(Request request) throws RequestServiceException, AccessDeniedException;

    void addBeneficiary(String reqId, Beneficiary beneficiary) throws NoBeneficiaryException, InvalidBeneficiaryTypeException,
        RequestServiceException;

    void removeBeneficiary(String reqId, Beneficiary beneficiary) throws NoBeneficiaryException,
        InvalidBeneficiaryTypeException, RequestServiceException;

    void addEntity(String reqId, RequestEntity entity) throws NoSuchEntityException, RequestServiceException;

    void removeEntity(String reqId, RequestEntity entity) throws EntityNotRequestedException, RequestServiceException;

    Request getBasicRequestDetails(String reqID) throws RequestServiceException, NoRequestPermissionException;

    /** The name the SoD transformation calls {@link #getBasicRequestDetails} by. */
    default Request getBasicRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException {
        return getBasicRequestDetails(reqID);
    }

    /** A copy of the request with all its data, which the caller may change without storing it. */
    Request getRequestClone(String reqID) throws RequestServiceException, NoRequestPermissionException;

    List<RequestEntity> getRequestEntities(String reqID) throws RequestServiceException;

    List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException;

    List<Request> getDependentRequests(String reqId) throws RequestServiceException, NoRequestPermissionException;

    List<RequestHistory> getHistory(String reqId) throws RequestServiceException;

    RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException;

    /** The names of the models that are not deprecated. */
    List<String> getModelNames() throws RequestServiceException;

    /** The names of the models that are not deprecated and match the pattern ("*" for any text). */
    List<String> getModelNames(String searchStr) throws RequestServiceException;

    List<String> getAllModelNames() throws RequestServiceException;

    RequestModel getRequestModel(String modelName) throws RequestServiceException;

    /** The model of the operation on the entity type, null when there is none. */
    default RequestModel getRequestModel(String entityType, String operation) throws RequestServiceException {
        for (String name : getAllModelNames()) {
            RequestModel model = getRequestModel(name);
            if (entityType.equalsIgnoreCase(model.getEntityType()) && operation.equalsIgnoreCase(model.getOperation())) {
                return model;
            }
        }
        return null;
    }

    /** The model's data set for the entity type. */
    RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException;

    /** The model's data set of the attributes common to all resources. */
    RequestDataSet getResourceCommonDataSet(String requestModel) throws RequestServiceException;
}
