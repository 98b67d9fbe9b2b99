/*
 * Tests the approval stage of create-user requests. submitRequest leaves each request waiting on a
 * workflow task. Completing the task through ApprovalManager with "approved" or "rejected" moves
 * the request on. The tests read the stage and status from REQUEST, check whether the user exists
 * in USR and look at the orchestration state. The second test makes the approved creation fail by
 * creating the same login before the approval.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.createUser;
import static oracle.iam.request.Requests.of;
import static oracle.iam.request.Requests.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The approval of submitted requests: a workflow task that the approver completes. */
class ApprovalTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("approval");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * row joins the selected columns with spaces, so the result reads "<stage name> <status>";
     * here the two are always equal, as in "Request Completed Request Completed".
     */
    private static String status(String requestId) throws Exception {
        return row("SELECT S.STAGE_NAME, R.REQUEST_STATUS FROM REQUEST R JOIN REQUEST_STAGES S ON S.STAGE_KEY = R.REQUEST_STAGE"
            + " WHERE R.REQUEST_ID = ?", requestId);
    }

    private static String users(String login) throws Exception {
        // The count comes back as a string, "0" or "1".
        return row("SELECT COUNT(*) FROM USR WHERE USR_LOGIN = ?", login);
    }

    @Test
    void anApprovalCarriesTheRequestOutAndARejectionEndsItAndItsDependents() throws Exception {
        RequestService requests = Platform.getService(RequestService.class);
        WorkflowService workflow = Platform.getService(WorkflowService.class);
        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        String approved = requests.submitRequest(of(createUser("APPROVED", "Yes")));
        String rejected = requests.submitRequest(of(createUser("REJECTED", "No")));
        String dependent = requests.submitRequest(of(createUser("DEPENDENT", "Later")));
        // Marks dependent as depending on rejected, so rejecting the latter must close the former.
        Platform.getService(RequestInternalService.class).setDependsOnRequest(dependent, rejected);
        assertEquals("Obtaining Request Approval Obtaining Request Approval", status(approved));
        // The first task of a submitted request belongs to the default approval composite.
        assertEquals("default/DefaultRequestApproval", workflow.getTasks(approved).get(0).composite);
        // No user exists while the request waits for approval.
        assertEquals("0", users("APPROVED"));

        // Completing the task with "approved" carries out the creation, so the user exists
        // afterwards.
        ApprovalManager.getInstance().approvalInstanceComplete(workflow.getTasks(approved).get(0).id, "approved");
        assertEquals("Request Completed Request Completed", status(approved));
        assertEquals("1", users("APPROVED"));

        ApprovalManager.getInstance().approvalInstanceComplete(workflow.getTasks(rejected).get(0).id, "rejected");
        assertEquals("Request Approval Rejected Request Approval Rejected", status(rejected));
        // A rejected request gets an end date.
        assertNotNull(row("SELECT END_DATE FROM REQUEST WHERE REQUEST_ID = ? AND END_DATE IS NOT NULL", rejected));
        assertEquals("0", users("REJECTED"));
        // The orchestration held by the rejected request is cancelled rather than run.
        assertEquals(OrchestrationEngine.ProcessStatus.CANCELLED,
            kernel.getProcessState(requests.getBasicRequestDetails(rejected).getOrchID()).getProcessStatus());
        // The dependent request is closed together with its workflow task.
        assertEquals("Request Closed Request Closed", status(dependent));
        assertEquals("CLOSED", workflow.getTasks(dependent).get(0).state);
    }

    @Test
    void aCreationThatFailsAfterTheApprovalFailsTheRequestWithItsError() throws Exception {
        String taken = Platform.getService(RequestService.class).submitRequest(of(createUser("TAKEN", "Second")));
        // Creates the same login directly after submission, so the creation that the approval
        // starts fails.
        ServerFixture.createUser("TAKEN", "First", 1L);
        ApprovalManager.getInstance().approvalInstanceComplete(Platform.getService(WorkflowService.class).getTasks(taken).get(0).id, "approved");
        assertEquals("Request Failed Request Failed", status(taken));
        long process = Platform.getService(RequestService.class).getBasicRequestDetails(taken).getOrchID();
        // The request's ERROR_MESSAGE holds exactly the failure reason message of its
        // orchestration.
        assertEquals(Platform.getService(OrchestrationEngine.class).getFailureReason(process).getMessage(),
            row("SELECT ERROR_MESSAGE FROM REQUEST WHERE REQUEST_ID = ?", taken));
    }
}
