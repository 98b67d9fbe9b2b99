/*
 * Stand-in for the platform's workflow service and the workflow server behind it: keeps, in this
 * JVM, each task it is asked to start (a composite with its payload, which names the request in
 * its RequestID element), withdraws, closes or completes (with an outcome) a request's open tasks
 * when asked, and lists a request's tasks; it holds the composites deployed on it, found by a
 * property, and the workflows disabled on it. It does no approval itself: a caller completes a task through the product's
 * callback, ApprovalManager.approvalInstanceComplete(task id, outcome). Its tasks are assigned
 * to the holders of the seeded administrators role.
 */
package oracle.iam.platform.workflowservice.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Composite;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WorkflowService {

    public static final class Task {
        public final String id, composite, payload, requestId;
        /** ASSIGNED while open, then WITHDRAWN or CLOSED. */
        public volatile String state = "ASSIGNED";
        /** The outcome that the assignee completed it with. */
        public volatile String outcome;

        Task(String id, String composite, String payload, String requestId) {
            this.id = id;
            this.composite = composite;
            this.payload = payload;
            this.requestId = requestId;
        }
    }

    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    private final List<Composite> composites = new ArrayList<Composite>();
    private final List<WorkflowDefinition> disabledWorkflows = new ArrayList<WorkflowDefinition>();

    /** Deploys a composite on the workflow server. */
    public synchronized void deploy(Composite composite) {
        composites.add(composite);
    }

    /** The deployed composites whose property has the value. */
    public synchronized List<Composite> getAllSOACompositesByType(String property, String value) {
        List<Composite> found = new ArrayList<Composite>();
        for (Composite composite : composites) {
            if (value.equals(composite.getProperty(property))) {
                found.add(composite);
            }
        }
        return found;
    }

    /** Disables the workflow of a deployed composite. */
    public synchronized void disable(WorkflowDefinition workflow) {
        disabledWorkflows.add(workflow);
    }

    public synchronized List<WorkflowDefinition> getAllDisabledWorkflows() {
        return new ArrayList<WorkflowDefinition>(disabledWorkflows);
    }
    private long lastId;

    /** Starts a task of the composite with the payload; answers the task (instance) id. */
    public synchronized String initiate(String composite, String payload) throws IAMWorkflowException {
        if (composite == null || composite.isEmpty()) {
            throw new IAMWorkflowException("No composite to start");
        }
        String requestId = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(payload)))
                .getElementsByTagNameNS("*", "*");
            for (int i = 0; i < nodes.getLength() && requestId == null; i++) {
                if ("RequestID".equalsIgnoreCase(nodes.item(i).getLocalName())) {
                    requestId = nodes.item(i).getTextContent();
                }
            }
        } catch (Exception e) {
            throw new IAMWorkflowException("Cannot read the payload of " + composite + ": " + e);
        }
        if (requestId == null) {
            throw new IAMWorkflowException("The payload of " + composite + " names no request");
        }
        String id = String.valueOf(++lastId);
        tasks.put(id, new Task(id, composite, payload, requestId));
        return id;
    }

    public void withdraw(String requestId) throws IAMWorkflowException {
        end(requestId, "WITHDRAWN");
    }

    public void close(String requestId) throws IAMWorkflowException {
        end(requestId, "CLOSED");
    }

    /** Completes the request's open tasks with the outcome. */
    public synchronized void complete(String requestId, String outcome) {
        for (Task task : getTasks(requestId)) {
            if (task.state.equals("ASSIGNED")) {
                task.outcome = outcome;
            }
        }
        end(requestId, "CLOSED");
    }

    private synchronized void end(String requestId, String state) {
        for (Task task : getTasks(requestId)) {
            if (task.state.equals("ASSIGNED")) {
                task.state = state;
            }
        }
    }

    /** Whether the signed-in user is an assignee of a task of the request (an open one, if asked). */
    public boolean isApprovalTaskAssigned(String requestId, boolean onlyPendingTask) throws IAMWorkflowException {
        for (Task task : getTasks(requestId)) {
            if (!onlyPendingTask || task.state.equals("ASSIGNED")) {
                return AuthorizationServiceUtil.subjectHasSysAdminRole(
                    (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            }
        }
        return false;
    }

    /** The tasks of the request, oldest first. */
    public synchronized List<Task> getTasks(String requestId) {
        List<Task> found = new ArrayList<Task>();
        for (Task task : tasks.values()) {
            if (task.requestId.equals(requestId)) {
                found.add(task);
            }
        }
        return found;
    }
}
