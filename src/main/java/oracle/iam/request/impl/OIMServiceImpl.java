package oracle.iam.request.impl;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * The unified service: an operation asked for with an intent is carried out by the request
 * engine, directly or as a request.
 */
public class OIMServiceImpl implements OIMService {

    public OperationResult doOperation(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {
        return RequestEngine.getfeatureEngine().doOperation(requestData, intent);
    }
}
