/*
 * Exercises the internal request service, which lets the program's components change a submitted
 * request's stage, status, error and dependency. It also creates account requests, finds the
 * pending one and closes requests. Results are read straight from the request tables through the
 * ROW query and the status helper, not through the service. A server is started once for the
 * class, and before each test the class signs in as the administrator and fetches both services.
 */
package oracle.iam.request;

import static oracle.iam.identity.rolemgmt.RoleFixture.rows;
import static oracle.iam.request.Requests.createUserRequest;
import static oracle.iam.request.Requests.status;
import static oracle.iam.server.ServerFixture.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The request service of the program's own components. */
class RequestInternalServiceTest {

    /**
     * Joins the request to its stage so one query yields status, stage name, error message and the
     * request it depends on, as one slash-separated value.
     */
    private static final String ROW = "SELECT REQUEST_STATUS || '/' || S.STAGE_NAME || '/' || ERROR_MESSAGE || '/' || DEPENDS_ON_REQUEST_ID"
        + " FROM REQUEST R JOIN REQUEST_STAGES S ON S.STAGE_KEY = R.REQUEST_STAGE WHERE REQUEST_ID = ?";

    private RequestInternalService internal;
    private RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("internal");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void signIn() throws Exception {
        Platform.signIn("SYSADMIN");
        internal = Platform.getService(RequestInternalService.class);
        requests = Platform.getService(RequestService.class);
    }

    /** A request for an account of the application instance for the user, as provisioning makes it. */
    private String accountRequest(String userKey, String appInstanceKey) throws Exception {
        // A PROVISION entity for the application instance, hung under a user beneficiary, is the
        // shape the pending-account lookups search by user key and instance key.
        RequestBeneficiaryEntity account = new RequestBeneficiaryEntity();
        account.setEntityType("ApplicationInstance");
        account.setEntityKey(appInstanceKey);
        account.setOperation("PROVISION");
        Beneficiary beneficiary = new Beneficiary("User", userKey);
        beneficiary.getTargetEntities().add(account);
        RequestData data = new RequestData();
        data.setBeneficiaries(List.of(beneficiary));
        return internal.createRequest("1", data);
    }

    @Test
    void updatesStageStatusErrorAndDependencyAndFindsThePendingAccountRequest() throws Exception {
        // A submitted Create User request serves as the request whose fields the internal calls
        // update.
        String reqId = requests.submitRequest(createUserRequest("INTERNAL1"));
        // Only a stage name is given here; the next call replaces the status, so the row ends with
        // the new status but keeps this stage.
        internal.updateRequestStageAndStatus(reqId, "Obtaining Operation Approval");
        internal.updateRequestStatus(reqId, "Waiting for the manager");
        internal.updateRequestWithError(reqId, "manager unknown");
        String beneficiary = user();
        // The account request for instance 7 starts out created and not closed, so it counts as
        // pending for its beneficiary.
        String account = accountRequest(beneficiary, "7");
        internal.setDependsOnRequest(reqId, account);
        // All four updates land in the same row: status, stage, error message and the dependency
        // on the account request.
        assertEquals(List.of("Waiting for the manager/Obtaining Operation Approval/manager unknown/" + account), rows(ROW, reqId));

        assertEquals("Request Created", status(account));
        assertTrue(internal.isAccountRequestPending(beneficiary, "7"));
        assertEquals(account, internal.getPendingAccountRequest(beneficiary, "7").getRequestID());
        // Both lookups match user and instance together: another instance, or another user with
        // the same instance, finds nothing.
        assertFalse(internal.isAccountRequestPending(beneficiary, "8"));
        assertNull(internal.getPendingAccountRequest(user(), "7"));

        // Closing the account request also closes the request that depends on it, and the account
        // request stops counting as pending.
        internal.closeRequest(account);
        assertEquals("Request Closed", status(account));
        assertEquals("Request Closed", status(reqId));
        assertFalse(internal.isAccountRequestPending(beneficiary, "7"));
    }

    @Test
    void refusesAnUnknownStageOrRequestAndLeavesAWithdrawnRequestAlone() throws Exception {
        String reqId = requests.submitRequest(createUserRequest("INTERNAL2"));
        // A stage name the stage table does not hold is refused with its own error code.
        assertEquals("IAM-2050037", assertThrows(RequestServiceException.class,
            () -> internal.updateRequestStageAndStatus(reqId, "Half Approved")).getErrorCode());
        // An unknown request id is refused both when recording an error and when setting a
        // dependency, with the same code.
        assertEquals("IAM-2050072", assertThrows(RequestServiceException.class,
            () -> internal.updateRequestWithError("no such request", "lost")).getErrorCode());
        assertEquals("IAM-2050072", assertThrows(RequestServiceException.class,
            () -> internal.setDependsOnRequest("no such request", reqId)).getErrorCode());

        // Once the request is withdrawn, a later stage change leaves its status as withdrawn.
        requests.withdrawRequest(reqId);
        internal.updateRequestStageAndStatus(reqId, "Request Completed");
        assertEquals("Request Withdrawn", status(reqId));
    }
}
