/*
 * Stand-in for the platform's kernel. The handler registry is data, META-INF/eventhandlers.xml:
 * one <handler entity-type operation stage order class/> a handler. orchestrate runs the handlers
 * of the target's entity type and the operation, stage by stage, each stage in order; a validation
 * failure is thrown to the caller, a failure of a later stage fails the process and runs the
 * failed handlers. The orchestrations that a process handler returns as immediate changes run right
 * after it.
 */
package oracle.iam.platform.kernel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.EventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.spi.ProcessHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrchestrationEngine {

    public enum ProcessStatus { COMPLETED, FAILED }

    /** The stages in the order they run; "failed" runs only when a later stage fails. */
    static final List<String> STAGES = List.of("validation", "preprocess", "action", "audit",
                                               "postprocess", "finalization");

    private static final class Registration {
        String entityType;
        String operation;
        String stage;
        int order;
        EventHandler handler;
    }

    private final List<Registration> registrations = new ArrayList<Registration>();
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Object> actionResults = new ConcurrentHashMap<Long, Object>();
    private final Map<Long, Throwable> failures = new ConcurrentHashMap<Long, Throwable>();

    public OrchestrationEngine() throws Exception {
        this("META-INF/eventhandlers.xml");
    }

    public OrchestrationEngine(String registry) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(registry)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("handler");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Registration r = new Registration();
                r.entityType = e.getAttribute("entity-type");
                r.operation = e.getAttribute("operation");
                r.stage = e.getAttribute("stage");
                r.order = Integer.parseInt(e.getAttribute("order"));
                r.handler = (EventHandler) Class.forName(e.getAttribute("class"))
                    .getDeclaredConstructor().newInstance();
                r.handler.initialize(new HashMap<String, String>());
                registrations.add(r);
            }
        }
        registrations.sort(Comparator.comparingInt(r -> r.order));
    }

    public OrchestrationResult orchestrate(AbstractGenericOrchestration orchestration) {
        long processId = ids.incrementAndGet();
        for (EventHandler h : handlers(orchestration, "validation")) {
            ValidationHandler v = (ValidationHandler) h;
            if (orchestration instanceof BulkOrchestration) {
                v.validate(processId, ids.incrementAndGet(), (BulkOrchestration) orchestration);
            } else {
                v.validate(processId, ids.incrementAndGet(), (Orchestration) orchestration);
            }
        }
        try {
            for (String stage : STAGES.subList(1, STAGES.size())) {
                for (EventHandler h : handlers(orchestration, stage)) {
                    run(processId, h, orchestration);
                }
            }
            return new OrchestrationResult(processId, ProcessStatus.COMPLETED, actionResults.get(processId));
        } catch (RuntimeException e) {
            failures.put(processId, e);
            for (EventHandler h : handlers(orchestration, "failed")) {
                FailedHandler f = (FailedHandler) h;
                if (orchestration instanceof BulkOrchestration) {
                    f.execute(processId, ids.incrementAndGet(), (BulkOrchestration) orchestration);
                } else {
                    f.execute(processId, ids.incrementAndGet(), (Orchestration) orchestration);
                }
            }
            return new OrchestrationResult(processId, ProcessStatus.FAILED, null);
        }
    }

    private void run(long processId, EventHandler h, AbstractGenericOrchestration orchestration) {
        long eventId = ids.incrementAndGet();
        boolean bulk = orchestration instanceof BulkOrchestration;
        if (h instanceof ActionHandler) {
            Object result;
            if (bulk) {
                BulkResult bulkResult = ((ActionHandler) h).execute(processId, eventId, (BulkOrchestration) orchestration);
                result = bulkResult == null ? null : bulkResult.getResult();
            } else {
                ContextAware value = ((ActionHandler) h).execute(processId, eventId, (Orchestration) orchestration);
                result = value == null ? null : value.getObjectValue();
            }
            if (result != null) {
                actionResults.put(processId, result);
            }
        } else if (h instanceof AuditHandler) {
            if (bulk) {
                ((AuditHandler) h).audit(processId, eventId, (BulkOrchestration) orchestration);
            } else {
                ((AuditHandler) h).audit(processId, eventId, (Orchestration) orchestration);
            }
        } else if (bulk) {
            BulkEventResult result = ((ProcessHandler) h).execute(processId, eventId, (BulkOrchestration) orchestration);
            orchestrateAll(result == null ? null : result.getImmediateChanges());
        } else {
            EventResult result = ((ProcessHandler) h).execute(processId, eventId, (Orchestration) orchestration);
            orchestrateAll(result == null ? null : result.getImmediateChanges());
        }
    }

    /** Runs the orchestrations that a handler asks for right away; one that fails fails the process. */
    private void orchestrateAll(List<Orchestration> changes) {
        for (Orchestration change : changes == null ? List.<Orchestration>of() : changes) {
            OrchestrationResult result = orchestrate(change);
            if (result.getProcessStatus() == ProcessStatus.FAILED) {
                throw new EventFailedException("Immediate change failed", getFailureReason(result.getProcessId()));
            }
        }
    }

    private List<EventHandler> handlers(AbstractGenericOrchestration orchestration, String stage) {
        List<EventHandler> found = new ArrayList<EventHandler>();
        for (Registration r : registrations) {
            if (r.stage.equals(stage) && r.operation.equals(orchestration.getOperation())
                && r.entityType.equals(orchestration.getTarget().getType())
                && (!(r.handler instanceof ConditionalEventHandler)
                    || ((ConditionalEventHandler) r.handler).isApplicable(orchestration))) {
                found.add(r.handler);
            }
        }
        return found;
    }

    public Object getActionResult(long processId) {
        return actionResults.get(processId);
    }

    public Throwable getFailureReason(long processId) {
        return failures.get(processId);
    }
}
