/*
 * Post-process handler that links a bulk request's child orchestrations to its child requests. The
 * parent's key comes from the REQUEST_KEY inter-event entry that RequestApprovalHandler puts, and
 * an orchestration without that entry is left alone. Only the single-orchestration execute does
 * any work; the bulk variant, compensate and cancel do nothing.
 */
package oracle.iam.request.impl.handlers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;

/**
 * Post-process of a bulk request's orchestration, once the request is approved: a child request
 * is made for each of its entities, and the children's orchestrations run right after, each marked
 * with its child's key (the children and their orchestrations are made in the same order).
 */
public class BulkRequestChildrenHandler implements PostProcessHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        EventResult result = new EventResult();
        Long reqKey = (Long) orchestration.getInterEventData().get(RequestApprovalHandler.REQUEST_KEY);
        if (reqKey != null) {
            try {
                List<Orchestration> children = RequestEngine.getfeatureEngine().getChildRequestOrchestrations(reqKey);
                // Copied before sorting so the request's own list keeps its order.
                List<Request> requests = new ArrayList<Request>(RequestRepository.getInstance().getRequest(reqKey).getChildRequests());
                // Sorts by ascending key, so child i gets the i-th smallest key. For example, keys
                // 12, 10, 11 become 10, 11, 12, and the first orchestration is marked 10. The
                // pairing holds only if the orchestrations come in that same order.
                requests.sort(Comparator.comparing(Request::getRequestKey));
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).getInterEventData().put(RequestApprovalHandler.REQUEST_KEY, requests.get(i).getRequestKey());
                }
                result.setImmediateChanges(children);
            } catch (Exception e) {
                // Any failure here, such as a missing request, fails the event under this process.
                throw new EventFailedException(processId, e.getMessage(), e);
            }
        }
        return result;
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return new BulkEventResult();
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
