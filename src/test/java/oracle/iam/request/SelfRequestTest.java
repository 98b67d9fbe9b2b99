/*
 * Checks what a user without administrator rights may do for himself. He may change his own
 * profile directly, submit a role request for himself that needs two approvals, and withdraw his
 * own request. A change or a request for another user is refused. The users and a role are made
 * once for the class. Each test signs in as the plain user, and the after-each hook signs back in
 * as the administrator.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRole;
import static oracle.iam.request.Requests.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A user who is no administrator acting on himself: his profile directly, his own requests through approval. */
class SelfRequestTest {

    /**
     * Keys of the users and role made once in start and shared by all tests.
     */
    private static String zed;
    private static String other;
    private static String couriers;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("selfrequest");
        zed = RoleFixture.createUser("ZED");
        other = RoleFixture.createUser("OTHER");
        couriers = RoleFixture.createRole("Couriers");
    }

    @AfterEach
    void signOut() throws Exception {
        // Returns to the administrator after every test, so setup and approvals in later tests run
        // with administrator rights.
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void changesHisOwnProfileAndNotAnothers() throws Exception {
        Platform.signIn("ZED");
        HashMap<String, Object> email = new HashMap<String, Object>();
        email.put("Email", "zed@example.com");
        // The self service takes only the changed attributes and applies them to the signed-in
        // user with no approval step.
        Platform.getService(AuthenticatedSelfService.class).modifyProfileDetails(email);
        assertEquals("zed@example.com", ServerFixture.usr(zed).get("USR_EMAIL"));

        RequestEntity modify = new RequestEntity();
        modify.setEntityType("User");
        modify.setOperation("MODIFY");
        modify.setEntityKey(other);
        modify.getEntityData().add(new RequestEntityAttribute("Email", "zed@example.com", RequestEntityAttribute.TYPE.String));
        // A direct MODIFY of another user is refused with an error code, and the next check shows
        // that user's email is still null.
        assertEquals("IAM-2050141", assertThrows(OIMServiceException.class,
            () -> Platform.getService(OIMService.class).doOperation(Requests.of(modify), OIMService.Intent.ANY)).getErrorCode());
        assertEquals(null, ServerFixture.usr(other).get("USR_EMAIL"));
    }

    @Test
    void hisRoleRequestWaitsForApprovalAndThenGrants() throws Exception {
        Platform.signIn("ZED");
        String id = Platform.getService(RequestService.class).submitRequest(assignRole(zed, couriers));
        // The user's own request waits for approval, and the role is not granted yet.
        assertEquals("Obtaining Request Approval", status(id));
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", couriers, zed));

        // the approver completes the request's approval, then its operation's
        Platform.signIn("SYSADMIN");
        ApprovalManager.getInstance().approvalInstanceComplete(Platform.getService(WorkflowService.class).getTasks(id).get(0).id, "approved");
        assertEquals("Obtaining Operation Approval", status(id));
        // The second task is the operation approval, which exists only after the first approval;
        // completing it grants the role.
        ApprovalManager.getInstance().approvalInstanceComplete(Platform.getService(WorkflowService.class).getTasks(id).get(1).id, "approved");
        assertEquals("Request Completed", status(id));
        assertEquals(List.of(zed), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", couriers, zed));
    }

    @Test
    void withdrawsHisOwnPendingRequest() throws Exception {
        String drivers = RoleFixture.createRole("Drivers");
        Platform.signIn("ZED");
        RequestService requests = Platform.getService(RequestService.class);
        String id = requests.submitRequest(assignRole(zed, drivers));
        // Withdrawing the pending request also marks its single workflow task as withdrawn.
        requests.withdrawRequest(id);
        assertEquals("Request Withdrawn", status(id));
        assertEquals(List.of("WITHDRAWN"), Requests.taskStates(id));
    }

    @Test
    void aPlainUsersRequestForSomebodyElseIsRefused() throws Exception {
        Platform.signIn("ZED");
        // Submitting a request whose beneficiary is another user is refused with the same error
        // code as the direct change above.
        assertEquals("IAM-2050141", assertThrows(OIMServiceException.class,
            () -> Platform.getService(RequestService.class).submitRequest(assignRole(other, couriers))).getErrorCode());
    }
}
