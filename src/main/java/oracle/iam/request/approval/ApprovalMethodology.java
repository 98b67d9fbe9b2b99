package oracle.iam.request.approval;

import java.util.HashMap;

import oracle.iam.request.exception.RequestServiceException;

/**
 * Plug-in point named by a request model: picks the approval process of a request.
 */
public interface ApprovalMethodology {

    /**
     * The approval process (workflow composite) for the parameters, which hold the request key
     * under "reqKey" beside the model's parameters, or ApprovalPolicy.AUTO_APPROVAL.
     */
    String getApprovalProcess(HashMap<String, String> methodologyParameters) throws RequestServiceException;
}
