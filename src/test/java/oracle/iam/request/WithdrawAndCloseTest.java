/*
 * Checks withdrawing and closing pending requests through the request service, reading the
 * outcomes back with the Requests helpers status and taskStates. The server starts once per class.
 * Before each test, the test signs in as SYSADMIN and fetches the service again, because one test
 * switches the signed-in user. The cases cover a withdrawal that carries a dependent request with
 * it, an administrator's close, and refusal of both actions to a user who is neither requester nor
 * administrator. They also cover requests that stay closed or withdrawn after a later close,
 * withdraw or workflow approval.
 */
package oracle.iam.request;

import static oracle.iam.identity.rolemgmt.RoleFixture.rows;
import static oracle.iam.request.Requests.createUserRequest;
import static oracle.iam.request.Requests.status;
import static oracle.iam.request.Requests.taskStates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.vo.Request;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Pending requests withdrawn by their requester and closed by an administrator. */
class WithdrawAndCloseTest {

    /**
     * Fetched again in signIn after each sign-in, so every test starts from the service as
     * obtained under SYSADMIN.
     */
    private RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("withdraw");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void signIn() throws Exception {
        // Resets the signed-in user before each test, since
        // aUserWhoIsNeitherRequesterNorAdministratorIsRefused leaves another user signed in.
        Platform.signIn("SYSADMIN");
        requests = Platform.getService(RequestService.class);
    }

    @Test
    void requesterWithdrawsAPendingRequestWithTheOneThatWaitsForIt() throws Exception {
        String first = requests.submitRequest(createUserRequest("WITHDRAW1"));
        String second = requests.submitRequest(createUserRequest("WITHDRAW2"));
        // Links the two requests so second waits on first; that link is why withdrawing only first
        // must also withdraw second.
        Platform.getService(RequestInternalService.class).setDependsOnRequest(second, first);

        requests.withdrawRequest(first);
        assertEquals("Request Withdrawn", status(first));
        assertEquals("Request Withdrawn", status(second));
        // Each request is expected to hold a single task state, WITHDRAWN for both, the dependent
        // one included.
        assertEquals(List.of("WITHDRAWN"), taskStates(first));
        assertEquals(List.of("WITHDRAWN"), taskStates(second));
    }

    @Test
    void administratorClosesAPendingRequest() throws Exception {
        String reqId = requests.submitRequest(createUserRequest("CLOSE1"));
        // Checked on the details of the still pending request, before it is closed.
        assertTrue(requests.canUserCloseRequest(requests.getBasicRequestDetails(reqId)));
        requests.closeRequest(reqId);
        assertEquals("Request Closed", status(reqId));
        assertEquals(List.of("CLOSED"), taskStates(reqId));
    }

    @Test
    void aUserWhoIsNeitherRequesterNorAdministratorIsRefused() throws Exception {
        String reqId = requests.submitRequest(createUserRequest("REFUSE1"));
        Request request = requests.getBasicRequestDetails(reqId);
        // True while SYSADMIN is signed in; the same Request object is checked again after the
        // switch, so only the signed-in user differs.
        assertTrue(requests.canUserWithdrawRequest(request));
        // Signs in as the fixture's user, whose login is read from the USR_LOGIN column of its USR
        // row.
        Platform.signIn((String) ServerFixture.usr(ServerFixture.user()).get("USR_LOGIN"));

        assertFalse(requests.canUserWithdrawRequest(request));
        assertFalse(requests.canUserCloseRequest(request));
        // Both actions throw AccessDeniedException with the same code IAM-2050075.
        assertEquals("IAM-2050075", assertThrows(AccessDeniedException.class, () -> requests.withdrawRequest(reqId)).getErrorCode());
        assertEquals("IAM-2050075", assertThrows(AccessDeniedException.class, () -> requests.closeRequest(reqId)).getErrorCode());
        // The refusals must leave the request as it was: still in approval, with one task in state
        // ASSIGNED.
        assertEquals("Obtaining Request Approval", status(reqId));
        assertEquals(List.of("ASSIGNED"), taskStates(reqId));
    }

    @Test
    void aRequestThatIsOverStaysOver() throws Exception {
        String closed = requests.submitRequest(createUserRequest("OVER1"));
        // Closed first, so the checks below work on a request that is already over.
        requests.closeRequest(closed);
        assertFalse(requests.canUserWithdrawRequest(requests.getBasicRequestDetails(closed)));
        // A withdraw and a second close of the closed request both throw RequestServiceException
        // with IAM-2050084, and the status stays Request Closed.
        assertEquals("IAM-2050084", assertThrows(RequestServiceException.class, () -> requests.withdrawRequest(closed)).getErrorCode());
        assertEquals("IAM-2050084", assertThrows(RequestServiceException.class, () -> requests.closeRequest(closed)).getErrorCode());
        assertEquals("Request Closed", status(closed));

        // the workflow's late approval of a withdrawn request neither completes it nor creates the user
        String withdrawn = requests.submitRequest(createUserRequest("OVER2"));
        // The task id is taken before the withdrawal, so the approval below can target that task.
        String task = Platform.getService(WorkflowService.class).getTasks(withdrawn).get(0).id;
        requests.withdrawRequest(withdrawn);
        // Reports the approval for that task straight to ApprovalManager, after the request has
        // been withdrawn.
        ApprovalManager.getInstance().approvalInstanceComplete(task, "approved");
        assertEquals("Request Withdrawn", status(withdrawn));
        // An empty list means no USR row exists for OVER2, so the approval created no user.
        assertEquals(List.of(), rows("SELECT USR_KEY FROM USR WHERE USR_LOGIN = 'OVER2'"));
    }
}
