package oracle.iam.request.impl.handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;

/**
 * Pre-process of an orchestration that carries out a request (it runs in the request's context):
 * starts the request's approval at the request level and, when no workflow starts there, at the
 * operation level; a child of a bulk request is approved at the operation level only, a bulk
 * request at the request level only. While a started workflow decides, the event waits: the
 * request keeps the ids of the process and of the event, and the approval's outcome resumes or
 * ends the process. The request is the one of the context, or the one that the orchestration is
 * marked with (a bulk request's child), and only while its approval has not begun; any other
 * operation (one outside a request, or one that a request's operation starts) passes.
 */
public class RequestApprovalHandler implements PreProcessHandler {

    /** Inter-event data: the key of the request that the orchestration carries out. */
    public static final String REQUEST_KEY = "requestKey";

    /** The stages of a request whose approval has not begun. */
    private static final List<String> WAITING = List.of("Request Created", "Provide Information");

    public void initialize(HashMap<String, String> parameters) {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        Long reqKey = (Long) orchestration.getInterEventData().get(REQUEST_KEY);
        if (reqKey == null) {
            if (ContextManager.getContextType() != ContextManager.ContextTypes.REQUEST) {
                return new EventResult();
            }
            Map<?, ?> requestData = (Map<?, ?>) ContextManager.getValue("requestData");
            reqKey = Long.valueOf((String) ((ContextAware) requestData.get("requestKey")).getObjectValue());
        }
        try {
            RequestRepository repository = RequestRepository.getInstance();
            ApprovalManager approvals = ApprovalManager.getInstance();
            Request request = repository.getRequest(reqKey);
            if (!WAITING.contains(repository.getRequestStageByKey(reqKey))) {
                return new EventResult();
            }
            orchestration.getInterEventData().put(REQUEST_KEY, reqKey);
            boolean started = request.getParentRequest() == null && approvals.initiateRequestLevelApproval(request);
            if (!started && !"true".equals(request.isParent())) {
                started = approvals.initiateOperationLevelApproval(repository.getRequest(reqKey),
                                                                   repository.getRequestModel(request.getRequestModelName()));
            }
            if (!started) {
                return new EventResult();
            }
            repository.updateRequestOrchID(reqKey, processId);
            repository.updateRequestEventID(reqKey, eventId);
        } catch (Exception e) {
            throw new EventFailedException(processId, e.getMessage(), e);
        }
        EventResult result = new EventResult();
        result.setDeferred(true);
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
