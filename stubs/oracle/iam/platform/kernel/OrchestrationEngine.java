/*
 * Stand-in for the platform's kernel. The handler registry is data, META-INF/eventhandlers.xml:
 * one <handler entity-type operation stage order class/> a handler (one with store="LDAP", or a list
 * such as store="LDAP,DIRECTORY", only in those store modes of the identities, OIMEnv). orchestrate runs the handlers
 * of the target's entity type and the operation, stage by stage, each stage in order; a veto or a
 * validation failure is thrown to the caller, a failure of a later stage fails the process and
 * runs the failed handlers. Previewers are registered under the stage "preview" and not run here.
 * A <state entity-type key class/> line names the inter-event data key under
 * which the kernel keeps, before the preprocess stage, each target's state as it then is: an
 * instance of the class (constructed from the entity id) whose getAttributes() map takes the
 * entity's attributes; an array of them for a bulk target, null for a target not found. With
 * after="action" it keeps them once the action stage has run, where a handler has not kept them
 * (the targets of a bulk CREATE are the keys of its action's result).
 * The orchestrations that a process handler returns as immediate changes run right after it.
 * A process handler whose result is deferred suspends the process (it stays ACTIVE) until
 * setEventResult(processId, eventId, ...) hands it the outcome of that event: it then fails,
 * is cancelled (a veto) or goes on in the caller's thread with the handlers after the waiting one,
 * in the contexts that were open when it began to wait (the kernel keeps them with the process).
 */
package oracle.iam.platform.kernel;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.EventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.spi.ProcessHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.spi.VetoHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.utils.OIMEnv;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrchestrationEngine {

    public enum ProcessStatus { ACTIVE, RESTARTED, COMPLETED, FAILED, COMPENSATED, CANCELLED }

    public enum EventStatus { COMPLETED, FAILED, COMPENSATED }

    /** The stages after veto, in the order they run; "failed" runs only when a later stage fails. */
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
    private final Map<String, String[]> states = new HashMap<String, String[]>();
    private final Map<String, String[]> afterStates = new HashMap<String, String[]>();
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Object> actionResults = new ConcurrentHashMap<Long, Object>();
    private final Map<Long, Throwable> failures = new ConcurrentHashMap<Long, Throwable>();
    private final Map<Long, List<OrchestrationStep>> steps = new ConcurrentHashMap<Long, List<OrchestrationStep>>();
    private final Map<Long, String[]> targetUsers = new ConcurrentHashMap<Long, String[]>();
    private final Map<Long, ProcessStatus> statuses = new ConcurrentHashMap<Long, ProcessStatus>();
    private final Map<Long, Waiting> waiting = new ConcurrentHashMap<Long, Waiting>();

    /** A process that waits for the result of its deferred event. */
    private static final class Waiting {
        AbstractGenericOrchestration orchestration;
        final long eventId;
        final int stage;
        final List<EventHandler> rest;
        final Object contexts = ContextManager.getContexts();

        Waiting(AbstractGenericOrchestration orchestration, long eventId, int stage, List<EventHandler> rest) {
            this.orchestration = orchestration;
            this.eventId = eventId;
            this.stage = stage;
            this.rest = rest;
        }
    }

    public OrchestrationEngine() throws Exception {
        this("META-INF/eventhandlers.xml");
    }

    public OrchestrationEngine(String registry) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(registry)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("handler");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.hasAttribute("store") && !(',' + e.getAttribute("store").toUpperCase() + ',')
                        .contains(',' + OIMEnv.getDataProviderMode().toUpperCase() + ',')) {
                    continue;
                }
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
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(registry)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("state");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                ("action".equals(e.getAttribute("after")) ? afterStates : states).put(e.getAttribute("entity-type"),
                    new String[] { e.getAttribute("key"), e.getAttribute("class") });
            }
        }
    }

    public OrchestrationResult orchestrate(AbstractGenericOrchestration orchestration) {
        return orchestrate(orchestration, Stage.VALIDATION, !orchestration.isSync());
    }

    /**
     * Runs the orchestration from the start stage on, in the caller's thread whether or not it is
     * asynchronous; from VALIDATION the veto handlers run first.
     */
    public OrchestrationResult orchestrate(AbstractGenericOrchestration orchestration, Stage startStage, boolean isAsync) {
        long processId = ids.incrementAndGet();
        int stage = STAGES.indexOf(startStage.name().toLowerCase());
        if (stage == 0) {
            check(processId, orchestration);
            stage = 1;
        }
        return proceed(processId, orchestration, stage, null);
    }

    /** Runs the veto and validation handlers of the orchestration, and nothing else. */
    public void validate(AbstractGenericOrchestration orchestration) {
        check(ids.incrementAndGet(), orchestration);
    }

    private void check(long processId, AbstractGenericOrchestration orchestration) {
        try {
            for (EventHandler h : handlers(orchestration, "veto")) {
                if (orchestration instanceof BulkOrchestration) {
                    ((VetoHandler) h).execute(processId, ids.incrementAndGet(), (BulkOrchestration) orchestration);
                } else {
                    ((VetoHandler) h).execute(processId, ids.incrementAndGet(), (Orchestration) orchestration);
                }
            }
            for (EventHandler h : handlers(orchestration, "validation")) {
                ValidationHandler v = (ValidationHandler) h;
                if (orchestration instanceof BulkOrchestration) {
                    v.validate(processId, ids.incrementAndGet(), (BulkOrchestration) orchestration);
                } else {
                    v.validate(processId, ids.incrementAndGet(), (Orchestration) orchestration);
                }
            }
        } catch (OrchestrationException e) {
            if (e.getProcessID() == 0) {
                e.setProcessID(processId);
            }
            throw e;
        }
    }

    /**
     * Runs the handlers from the stage on (of that stage, those given, or all when null). A
     * handler whose result is deferred suspends the process until setEventResult.
     */
    private OrchestrationResult proceed(long processId, AbstractGenericOrchestration orchestration, int stage,
                                        List<EventHandler> rest) {
        statuses.put(processId, ProcessStatus.ACTIVE);
        try {
            if (stage == 1 && rest == null) {
                keepState(orchestration, states, orchestration.getTarget().getAllEntityId());
            }
            for (; stage < STAGES.size(); stage++, rest = null) {
                if (stage == 3 && rest == null) {
                    Object created = actionResults.get(processId);
                    String[] targets = orchestration.getTarget().getAllEntityId();
                    keepState(orchestration, afterStates, created instanceof String[] && (targets == null || targets.length == 0)
                        ? (String[]) created : targets);
                }
                List<EventHandler> found = rest != null ? rest : handlers(orchestration, STAGES.get(stage));
                for (int i = 0; i < found.size(); i++) {
                    long eventId = ids.incrementAndGet();
                    if (run(processId, eventId, found.get(i), orchestration)) {
                        waiting.put(processId, new Waiting(orchestration, eventId, stage, found.subList(i + 1, found.size())));
                        statuses.put(processId, ProcessStatus.ACTIVE);
                        return new OrchestrationResult(processId, ProcessStatus.ACTIVE, actionResults.get(processId));
                    }
                    getStatus(processId).add(new OrchestrationStep(EventStatus.COMPLETED, actionResults.get(processId)));
                }
            }
            statuses.put(processId, ProcessStatus.COMPLETED);
            return new OrchestrationResult(processId, ProcessStatus.COMPLETED, actionResults.get(processId));
        } catch (RuntimeException e) {
            return fail(processId, orchestration, e);
        }
    }

    private OrchestrationResult fail(long processId, AbstractGenericOrchestration orchestration, Throwable e) {
        failures.put(processId, e);
        statuses.put(processId, ProcessStatus.FAILED);
        getStatus(processId).add(new OrchestrationStep(EventStatus.FAILED, e));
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

    /**
     * Hands the result of its deferred event to a waiting process: a failure reason fails it, a
     * veto cancels it, any other result lets it go on with the handlers after the waiting one.
     */
    public void setEventResult(long processId, long eventId, EventResult result) {
        Waiting w = resume(processId, eventId);
        Object open = ContextManager.setContexts(w.contexts);
        try {
            if (result.getFailureReason() != null) {
                fail(processId, w.orchestration, result.getFailureReason());
            } else if (result.isVeto()) {
                statuses.put(processId, ProcessStatus.CANCELLED);
            } else {
                getStatus(processId).add(new OrchestrationStep(EventStatus.COMPLETED, actionResults.get(processId)));
                proceed(processId, w.orchestration, w.stage, w.rest);
            }
        } finally {
            ContextManager.setContexts(open);
        }
    }

    /** Fails a waiting process with the failure of its deferred event. */
    public void setEventResult(long processId, long eventId, EventFailedException failure) {
        Waiting w = resume(processId, eventId);
        Object open = ContextManager.setContexts(w.contexts);
        try {
            fail(processId, w.orchestration, failure);
        } finally {
            ContextManager.setContexts(open);
        }
    }

    private Waiting resume(long processId, long eventId) {
        Waiting w = waiting.get(processId);
        if (w == null || w.eventId != eventId || !waiting.remove(processId, w)) {
            throw new AsyncEventException(processId, "Process " + processId + " does not wait for event " + eventId);
        }
        return w;
    }

    /** The orchestration of a waiting process; null for any other. */
    public AbstractGenericOrchestration getOrchestration(long processId) {
        Waiting w = waiting.get(processId);
        return w == null ? null : w.orchestration;
    }

    /** Replaces the orchestration of a waiting process: it goes on with the new one. */
    public void updateOrchestration(long processId, AbstractGenericOrchestration orchestration) {
        Waiting w = waiting.get(processId);
        if (w == null) {
            throw new AsyncEventException(processId, "Process " + processId + " does not wait");
        }
        w.orchestration = orchestration;
    }

    /** Ends a process that runs or waits: it is cancelled and runs no further handler. */
    public void cancel(long processId, boolean compensate, boolean async) {
        waiting.remove(processId);
        statuses.put(processId, ProcessStatus.CANCELLED);
    }

    public ProcessState getProcessState(long processId) {
        return new ProcessState(statuses.get(processId));
    }

    /** Whether the kernel keeps nothing of the process (it never ran here). */
    public boolean isProcessCleanedUp(long processId) {
        return !statuses.containsKey(processId);
    }

    @SuppressWarnings("unchecked")
    private void keepState(AbstractGenericOrchestration orchestration, Map<String, String[]> states, String[] ids) {
        String type = orchestration.getTarget().getType();
        String[] state = states.get(type);
        if (state == null || ids == null || states == afterStates && orchestration.getInterEventData().containsKey(state[0])) {
            return;
        }
        try {
            Class<?> stateClass = Class.forName(state[1]);
            Object[] values = (Object[]) Array.newInstance(stateClass, ids.length);
            for (int i = 0; i < ids.length; i++) {
                Entity entity;
                try {
                    entity = Platform.getService(EntityManager.class).findEntity(type, ids[i]);
                } catch (RuntimeException e) {
                    continue;
                }
                values[i] = stateClass.getConstructor(String.class).newInstance(ids[i]);
                ((Map<String, Object>) stateClass.getMethod("getAttributes").invoke(values[i])).putAll(entity.getAttributes());
            }
            orchestration.getInterEventData().put(state[0],
                (Serializable) (orchestration instanceof BulkOrchestration ? values : values[0]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot keep the state of " + type + ": " + e, e);
        }
    }

    /** Runs the handler; true when its result is deferred. */
    private boolean run(long processId, long eventId, EventHandler h, AbstractGenericOrchestration orchestration) {
        boolean bulk = orchestration instanceof BulkOrchestration;
        if (h instanceof ActionHandler) {
            Object result;
            if (bulk) {
                BulkResult bulkResult = ((ActionHandler) h).execute(processId, eventId, (BulkOrchestration) orchestration);
                result = bulkResult == null ? null : bulkResult.getResult();
            } else {
                Object value = ((ActionHandler) h).execute(processId, eventId, (Orchestration) orchestration);
                result = value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
            }
            if (result != null) {
                actionResults.put(processId, result);
            }
        } else if (h instanceof FinalizationHandler) {
            if (bulk) {
                ((FinalizationHandler) h).finalize(processId, eventId, (BulkOrchestration) orchestration);
            } else {
                ((FinalizationHandler) h).finalize(processId, eventId, (Orchestration) orchestration);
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
            return result != null && result.isDeferred();
        }
        return false;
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

    /** Keeps the users that the process is about. */
    public void populateOrchTargetUsers(long processId, String[] userIds) {
        targetUsers.put(processId, userIds);
    }

    /** The steps of the process that have run, in order. */
    public List<OrchestrationStep> getStatus(long processId) {
        return steps.computeIfAbsent(processId, id -> new ArrayList<OrchestrationStep>());
    }
}
