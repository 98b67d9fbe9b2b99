/*
 * Gives callers who are not signed in two operations: reading a model's data set for an entity
 * type, which lists the attributes its requests may carry, and submitting request data.
 */
package oracle.iam.request.api;

import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;

/**
 * The requests that callers who are not signed in may make (self-registration).
 */
public interface UnauthenticatedRequestService {

    RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException;

    /**
     * Its checked exceptions separate failures of the whole request, of its data and of bulk
     * additions from other service errors.
     */
    String submitRequest(RequestData requestData) throws InvalidRequestException, RequestServiceException,
        BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException;
}
