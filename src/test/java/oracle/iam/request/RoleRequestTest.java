/*
 * Checks that role grants and revocations made through requests reach the role membership tables.
 * It covers an approved request, a direct operation, a bulk grant, a future-dated grant and an
 * approved removal. Current grants are checked by reading USG, while the future-dated grant is
 * looked for in PUG instead. A second test makes a role creation request fail, then checks that
 * another role can still be created afterwards.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRole;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import oracle.iam.api.OIMService;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Role requests (ASSIGNROLES, REMOVEROLES) grant and revoke the role once approved or done directly. */
class RoleRequestTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolerequest");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Completes the request's first workflow task with an approved outcome.
     */
    private static void approve(String requestId) throws Exception {
        ApprovalManager.getInstance().approvalInstanceComplete(
            Platform.getService(WorkflowService.class).getTasks(requestId).get(0).id, "approved");
    }

    @Test
    void approvedDirectBulkAndFutureDatedRequestsGrantAndARemovalRevokes() throws Exception {
        String couriers = RoleFixture.createRole("Couriers");
        String ann = RoleFixture.createUser("ANN");
        String bob = RoleFixture.createUser("BOB");
        String cat = RoleFixture.createUser("CAT");
        String dan = RoleFixture.createUser("DAN");
        String eve = RoleFixture.createUser("EVE");

        // Grants are made three ways: ann through a submitted and approved request, bob through a
        // direct operation with no approval step, and cat and dan through one bulk request.
        approve(Platform.getService(RequestService.class).submitRequest(assignRole(ann, couriers)));
        Platform.getService(OIMService.class).doOperation(assignRole(bob, couriers), OIMService.Intent.DIRECT);
        String bulk = RoleFixture.roles().grantRoleRequest(couriers, Set.of(cat, dan));
        approve(bulk);
        assertEquals("Request Completed", Requests.status(bulk));
        // All four grants must end up as USG rows for the role, compared in key order.
        assertEquals(List.of(ann, bob, cat, dan).stream().sorted().toList(),
            RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? ORDER BY USR_KEY", couriers));

        // The start lies seven days of 86,400,000 ms ahead, rounded down to a whole second by the
        // divide and multiply by 1000, so it can be matched exactly against the stored date.
        Timestamp start = new Timestamp(System.currentTimeMillis() / 1000 * 1000 + 7 * 86_400_000L);
        Platform.getService(OIMService.class).doOperation(assignRole(eve, couriers,
            new RequestBeneficiaryEntityAttribute("startDate", start, RequestBeneficiaryEntityAttribute.TYPE.Date)), OIMService.Intent.DIRECT);
        // A grant with a future start date is stored in PUG with that date and not yet in USG.
        assertEquals(List.of(eve), RoleFixture.rows("SELECT USR_KEY FROM PUG WHERE UGP_KEY = ? AND PUG_START_DATE = ?", couriers, start));
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", couriers, eve));

        // A revoke request for ann alone; once it is approved, ann's USG row for the role is gone.
        String removal = RoleFixture.roles().revokeRoleGrantRequest(couriers, Set.of(ann));
        approve(removal);
        assertEquals("Request Completed", Requests.status(removal));
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", couriers, ann));
    }

    @Test
    void aRefusedRequestLeavesTheThreadAsItFoundIt() throws Exception {
        RoleFixture.createRole("Drivers");
        // A role carrying the name of the existing Drivers role, so its creation request is
        // expected to throw.
        Role taken = new Role((String) null);
        taken.setAttribute(RoleManagerConstants.ROLE_NAME, "Drivers");
        assertThrows(Exception.class, () -> RoleFixture.roles().createRequest(taken));
        // After the failure, creating another role still works and its name reads back from UGP.
        assertEquals(List.of("Pilots"), RoleFixture.rows("SELECT UGP_NAME FROM UGP WHERE UGP_KEY = ?", RoleFixture.createRole("Pilots")));
    }
}
