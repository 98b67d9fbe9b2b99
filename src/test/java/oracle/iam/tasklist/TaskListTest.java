/*
 * Tests three task-list pieces on a server started on the "tasklist" database. The first is the
 * REQUESTSERVICE component's name and display columns. The second is the kernel's REVERSE
 * operation on TaskList entities. The third is SOASessionListener's handling of a session's
 * workflow context when the session ends. The session tests use an HttpSession built as a dynamic
 * proxy over a map, and choose the connection type through the "bpel.type" system property. The
 * AfterEach clears that property so no setting carries into the next test.
 */
package oracle.iam.tasklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;
import oracle.iam.tasklist.api.TaskComponent;
import oracle.iam.tasklist.impl.RequestService;
import oracle.iam.tasklist.impl.SOASessionListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The task list's request component, its REVERSE operation and the end of a session's workflow context. */
class TaskListTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("tasklist");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @AfterEach
    void clearWorkflowSettings() {
        System.clearProperty("bpel.type");
    }

    @Test
    void theRequestComponentGivesTheTaskListItsColumns() throws Exception {
        // the task list (host) asks a component by name for the columns it shows, in their order
        TaskComponent component = new RequestService();
        assertEquals("REQUESTSERVICE", component.getName());
        List<String> columns = new ArrayList<String>();
        // Walks the document element's children in order and casts each to Element, so the columns
        // document must hold column elements only, with no text nodes between them.
        for (Node column = component.getTaskDisplayColumns().getDocumentElement().getFirstChild(); column != null;
             column = column.getNextSibling()) {
            columns.add(((Element) column).getAttribute("name") + ":" + ((Element) column).getAttribute("source"));
        }
        assertEquals(List.of("requestID:component", "requestType:component"), columns);
    }

    @Test
    void theReverseOperationRunsItsValidatorAndActionOnASingleTarget() {
        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        // A single target, key "1", run as one orchestration.
        OrchestrationResult result = kernel.orchestrate(new Orchestration("REVERSE", true, new EntityOrchestration("TaskList", "1")));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        // The run reports one step, completed, and yields no result.
        List<OrchestrationStep> steps = kernel.getStatus(result.getProcessId());
        assertEquals(1, steps.size());
        assertEquals(OrchestrationEngine.EventStatus.COMPLETED, steps.get(0).getStatus());
        assertNull(result.getResult());

        // The same operation on two targets, with one parameter map each, is rejected with a
        // RuntimeException.
        BulkOrchestration bulk = new BulkOrchestration("REVERSE", true, new EntityOrchestration("TaskList", new String[] { "1", "2" }),
            new HashMap[] { new HashMap(), new HashMap() });
        assertThrows(RuntimeException.class, () -> kernel.orchestrate(bulk));
    }

    private static HttpSession session(Map<String, Object> attributes) {
        // getAttribute and removeAttribute go to the map, so a test can see whether the listener
        // removed the context; getId always answers "S1", and every other method returns null.
        return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
            (proxy, method, args) -> switch (method.getName()) {
                case "getAttribute" -> attributes.get(args[0]);
                case "removeAttribute" -> attributes.remove(args[0]);
                case "getId" -> "S1";
                default -> null;
            });
    }

    @Test
    void anEndedSessionHasItsWorkflowContextDestroyed() {
        // An empty anonymous context serves as a distinct object whose destruction the factory can
        // be asked about.
        IWorkflowContext context = new IWorkflowContext() { };
        Map<String, Object> attributes = new HashMap<String, Object>(Map.of("BPEL_USER_CTX", context));
        // With "SOAP", ending the session destroys the context under BPEL_USER_CTX and removes
        // that attribute.
        System.setProperty("bpel.type", "SOAP");
        new SOASessionListener().sessionDestroyed(new HttpSessionEvent(session(attributes)));
        assertTrue(WorkflowServiceClientFactory.isDestroyed(context));
        assertFalse(attributes.containsKey("BPEL_USER_CTX"));
    }

    @Test
    void withoutAKnownConnectionTypeTheContextStays() {
        IWorkflowContext context = new IWorkflowContext() { };
        Map<String, Object> attributes = new HashMap<String, Object>(Map.of("BPEL_USER_CTX", context));
        System.setProperty("bpel.type", "LDAP");
        new SOASessionListener().sessionDestroyed(new HttpSessionEvent(session(attributes)));
        // The second call runs with no connection type set; neither this call nor the "LDAP" one
        // destroys or removes the context.
        System.clearProperty("bpel.type");
        new SOASessionListener().sessionDestroyed(new HttpSessionEvent(session(attributes)));
        assertFalse(WorkflowServiceClientFactory.isDestroyed(context));
        assertTrue(attributes.containsKey("BPEL_USER_CTX"));
    }
}
