/*
 * Runs the role service against one server started before all tests and stopped after them, so
 * roles made by one test remain in UGP for the other. The first test creates, changes and deletes
 * a role directly, and reads each step back from UGP through RoleFixture.rows. The second test
 * submits a create as a request. It checks that no row exists until the request's workflow task is
 * completed as approved, and that one row exists afterwards. The two tests use different role
 * names, so their queries by name or key don't see each other's rows.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role created, changed and deleted through the role service, directly and as requests. */
class CreateModifyDeleteRoleTest {

    @BeforeAll
    static void start() throws Exception {
        // The name passed here is used only by this class, so this server is separate from the
        // ones the other role tests start.
        ServerFixture.start("rolecmd");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsModifiesAndDeletesARole() throws Exception {
        String key = RoleFixture.createRole("Auditors");
        // RoleFixture.rows turns each row into text, so a one-column query gives just the name.
        assertEquals(List.of("Auditors"), RoleFixture.rows("SELECT UGP_NAME FROM UGP WHERE UGP_KEY = ?", key));

        Role change = new Role(key);
        change.setAttribute(RoleManagerConstants.ROLE_DESCRIPTION, "Reads the books");
        assertEquals("COMPLETED", RoleFixture.roles().modify(change).getStatus());
        // The two columns are joined by one space: "Auditors" + " " + "Reads the books".
        assertEquals(List.of("Auditors Reads the books"),
            RoleFixture.rows("SELECT UGP_NAME, UGP_DESCRIPTION FROM UGP WHERE UGP_KEY = ?", key));

        RoleFixture.roles().delete(key);
        // An empty list means no UGP row with that key is left.
        assertEquals(List.of(), RoleFixture.rows("SELECT UGP_NAME FROM UGP WHERE UGP_KEY = ?", key));
    }

    @Test
    void createsARoleAsAnApprovedRequest() throws Exception {
        // The cast picks the constructor that takes a key. The key is null because the role does
        // not exist yet.
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, "Buyers");
        String requestId = RoleFixture.roles().createRequest(role);
        assertNotNull(requestId);
        // The request alone writes nothing to UGP.
        assertEquals(List.of(), RoleFixture.rows("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = 'Buyers'"));
        // Takes the first workflow task of the request, so the request must have produced at least
        // one.
        WorkflowService.Task task = Platform.getService(WorkflowService.class).getTasks(requestId).get(0);
        ApprovalManager.getInstance().approvalInstanceComplete(task.id, "approved");
        // Completing the approval is what creates the role, and it creates exactly one row.
        assertEquals(1, RoleFixture.rows("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = 'Buyers'").size());
    }
}
