package oracle.iam.request.api;

import java.util.List;

import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;

/**
 * The request service for the program's own components (handlers, workflows, other services):
 * reads and changes of requests without the checks that callers of RequestService go through.
 */
public interface RequestInternalService {

    /** The request with all its data (decrypted); null when there is none. */
    Request getCompleteRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException;

    void updateRequestWithError(String requestId, String errorMessage) throws RequestServiceException;

    void updateRequestStatus(String requestID, String status) throws RequestServiceException;

    /** Moves the request to the stage of the name, which becomes its status as well. */
    void updateRequestStageAndStatus(String requestID, String status) throws RequestServiceException;

    Request getRequest(Long requestKey) throws RequestServiceException;

    void setDependsOnRequest(String requestId, String dependsOnRequestId) throws RequestServiceException;

    void updateRequestEventID(String requestId, long eventId) throws RequestServiceException;

    /** Lets the kernel process of the request go on. */
    void resumeOrchestration(String requestId) throws RequestServiceException;

    /** Creates the request of the requester for the data; answers its id. */
    String createRequest(String requesterKey, RequestData requestData) throws RequestServiceException, InvalidRequestException,
        BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException;

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities)
        throws RequestServiceException, InvalidRequestDataException;

    void invokeProvideInformationWorkflow(String reqId) throws RequestServiceException;

    /** Whether a request for an account of the application instance for the beneficiary is pending. */
    boolean isAccountRequestPending(String beneficiaryKey, String appInstanceKey) throws RequestServiceException;

    Request getPendingAccountRequest(String beneficiaryKey, String appInstanceKey) throws RequestServiceException;

    void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException;
}
