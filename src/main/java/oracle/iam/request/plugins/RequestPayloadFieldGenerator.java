package oracle.iam.request.plugins;

import oracle.iam.request.payload.Process;
import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: adds fields to the payload sent to an approval workflow. Its metadata names the
 * approval process it serves ("ApprovalProcessID") or marks it for all ("DefaultPlugin").
 */
public interface RequestPayloadFieldGenerator {

    void populateAdditionalPayloadFields(RequestData requestData, Process payload);
}
