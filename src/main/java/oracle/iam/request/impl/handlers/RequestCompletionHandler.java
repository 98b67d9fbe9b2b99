/*
 * Finalization handler that marks a request completed once the orchestration carrying it out
 * finishes; the request key comes from the REQUEST_KEY inter-event entry. Orchestrations without
 * that entry are ignored, and bulk orchestrations are never finalized here.
 */
package oracle.iam.request.impl.handlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;

/**
 * Finalization of an orchestration that carried out a request (the one that
 * RequestApprovalHandler marked): the request is completed.
 */
public class RequestCompletionHandler implements FinalizationHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public void finalize(long processId, long eventId, Orchestration orchestration) {
        Long reqKey = (Long) orchestration.getInterEventData().get(RequestApprovalHandler.REQUEST_KEY);
        if (reqKey != null) {
            try {
                // If the stage-and-status update fails, this process's event fails rather than
                // passing silently.
                RequestEngine.updateRequestStageAndStatus(reqKey, "Request Completed");
            } catch (RequestServiceException e) {
                throw new EventFailedException(processId, e.getMessage(), e);
            }
        }
    }

    public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
    }
}
