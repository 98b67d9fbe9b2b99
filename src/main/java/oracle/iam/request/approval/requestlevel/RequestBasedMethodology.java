package oracle.iam.request.approval.requestlevel;

import java.util.HashMap;

import oracle.iam.request.approval.ApprovalMethodology;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.Approval;
import oracle.iam.request.model.vo.Parameter;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.Request;

/**
 * The approval methodology that takes the approval process from the request's model. At the
 * operation level the model's parameters come with the request key and "OperationApprovalProcess"
 * names the process; at the request level only the request key comes, and the model's parameter
 * "RequestApprovalProcess" names it. Where none is named, the request is approved at once.
 */
public class RequestBasedMethodology implements ApprovalMethodology {

    public String getApprovalProcess(HashMap<String, String> methodologyParameters) throws RequestServiceException {
        if (methodologyParameters.size() > 1) {
            return methodologyParameters.getOrDefault("OperationApprovalProcess", ApprovalPolicy.AUTO_APPROVAL);
        }
        RequestRepository repository = RequestRepository.getInstance();
        Request request = repository.getRequest(Long.parseLong(methodologyParameters.get("reqKey")));
        Approval approval = repository.getRequestModel(request.getRequestModelName()).getApproval();
        if (approval != null && approval.getMethodologyParams() != null) {
            for (Parameter parameter : approval.getMethodologyParams().getParameter()) {
                if ("RequestApprovalProcess".equals(parameter.getName())) {
                    return parameter.getExpression();
                }
            }
        }
        return ApprovalPolicy.AUTO_APPROVAL;
    }
}
