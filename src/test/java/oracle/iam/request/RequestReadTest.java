/*
 * Exercises the reading side of the request service on a server started once for the class. It
 * reads a bulk role request's details, a detached copy, its child requests, the requests that
 * depend on it, and its status history and summary. It also covers a refusal for lack of
 * permission, a lookup of request models by name pattern, and a model's data set. Each test first
 * signs in as the administrator. The permission test switches to a plain user partway through, and
 * the next test's sign-in restores the administrator.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRoleToEach;
import static oracle.iam.request.Requests.createUserRequest;
import static oracle.iam.server.ServerFixture.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reads of requests (details, copies, children, dependents, status and history) and of the request models. */
class RequestReadTest {

    private RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("reads");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void signIn() throws Exception {
        Platform.signIn("SYSADMIN");
        requests = Platform.getService(RequestService.class);
    }

    /**
     * Beneficiary keys in natural order, so comparisons ignore the order the service returns them
     * in.
     */
    private static List<String> beneficiaries(Request request) {
        List<String> keys = new ArrayList<String>();
        for (Beneficiary beneficiary : request.getBeneficiaries()) {
            keys.add(beneficiary.getBeneficiaryKey());
        }
        keys.sort(null);
        return keys;
    }

    @Test
    void readsAnApprovedBulkRequestWithItsChildrenDependentsStatusAndHistory() throws Exception {
        String first = user();
        String second = user();
        // One request with two beneficiaries; its single approval task is completed at once, so
        // every later read sees a completed request.
        String bulk = requests.submitRequest(assignRoleToEach(first, second));
        String task = Platform.getService(WorkflowService.class).getTasks(bulk).get(0).id;
        ApprovalManager.getInstance().approvalInstanceComplete(task, "approved");

        Request details = requests.getBasicRequestDetails(bulk);
        assertEquals("ASSIGNROLES", details.getRequestModelName());
        assertEquals("Request Completed", details.getRequestStatus());
        assertEquals("audit team", details.getJustification());
        // The justification is the one assignRoleToEach sets on every request it builds.
        assertEquals(List.of(first, second).stream().sorted().toList(), beneficiaries(details));

        // Changes to the clone must not reach the stored request: the justification and both
        // beneficiaries read back unchanged.
        Request clone = requests.getRequestClone(bulk);
        clone.setJustification("changed");
        clone.getBeneficiaries().clear();
        assertEquals("audit team", requests.getBasicRequestDetails(bulk).getJustification());
        assertEquals(2, requests.getBasicRequestDetails(bulk).getBeneficiaries().size());

        Set<String> children = new TreeSet<String>();
        // Each child request names the bulk request as parent and completes with it, and together
        // the children hold exactly both beneficiaries.
        for (Request child : requests.getChildRequests(bulk)) {
            assertEquals(bulk, child.getParentRequest().getRequestID());
            assertEquals("Request Completed", child.getRequestStatus());
            children.addAll(beneficiaries(child));
        }
        assertEquals(Set.of(first, second), children);

        String waiting = requests.submitRequest(createUserRequest("READ1"));
        // The new request is marked as depending on the bulk request, which must then report it as
        // its only dependent.
        Platform.getService(RequestInternalService.class).setDependsOnRequest(waiting, bulk);
        assertEquals(List.of(waiting), requests.getDependentRequests(bulk).stream().map(Request::getRequestID).toList());

        List<String> statuses = new ArrayList<String>();
        // History entries without a status change are skipped, which leaves the path from creation
        // through approval to completion in order.
        for (RequestHistory history : requests.getHistory(bulk)) {
            StatusChange change = history.getModificationsVo().getStatusChange();
            if (change != null) {
                statuses.add(change.getNewStatus());
            }
        }
        assertEquals(List.of("Request Created", "Obtaining Request Approval", "Request Approval Approved", "Request Completed"), statuses);
        // The summary is compared as a set, so neither its order nor any repeated status matters.
        Set<String> summary = new TreeSet<String>();
        for (RequestStatusSummary status : requests.getRequestStatusSummary(bulk)) {
            summary.add(status.getStatus());
        }
        assertEquals(new TreeSet<String>(List.of("Request Created", "Obtaining Request Approval", "Request Approval Approved",
                                                 "Request Completed")), summary);
    }

    @Test
    void aUserWithoutPermissionIsRefusedARequestThatDependsOnAnother() throws Exception {
        String first = requests.submitRequest(createUserRequest("READ2"));
        String then = requests.submitRequest(createUserRequest("READ3"));
        // The dependency is set while the administrator is still signed in; the next line signs in
        // as a fresh user who made neither request.
        Platform.getService(RequestInternalService.class).setDependsOnRequest(then, first);
        // The login is read from the fresh user's USR row.
        Platform.signIn((String) ServerFixture.usr(user()).get("USR_LOGIN"));
        assertThrows(NoRequestPermissionException.class, () -> requests.getBasicRequestDetails(then));
    }

    @Test
    void listsTheModelsByPatternAndGivesAModelsDataSet() throws Exception {
        // As these asserts show, an asterisk matches any run of characters and case is ignored,
        // while a pattern without one must match a whole name, so role alone finds nothing.
        assertEquals(List.of("ASSIGNROLES", "Create Role", "Delete Role", "Modify Role", "REMOVEROLES"), requests.getModelNames("*role*"));
        assertEquals(List.of("Create User"), requests.getModelNames("create u*"));
        assertEquals(List.of(), requests.getModelNames("role"));
        // Calling without a pattern gives every model name.
        assertEquals(requests.getAllModelNames(), requests.getModelNames());

        List<String> required = new ArrayList<String>();
        // Collects the required attribute names of the Create User model's data set for User
        // entities, in the data set's order.
        for (AttributeReference attribute : requests.getRequestDataSet("Create User", "User").getAttributeReference()) {
            // Boolean.TRUE.equals treats a null isRequired as not required instead of failing on
            // unboxing.
            if (Boolean.TRUE.equals(attribute.isRequired())) {
                required.add(attribute.getName());
            }
        }
        assertEquals(List.of("User Login", "Last Name", "Organization"), required);
        // A model with no data set for the entity type gives null, while an unknown model name
        // throws with its error code.
        assertNull(requests.getRequestDataSet("Create User", "Role"));
        assertEquals("IAM-2050038", assertThrows(RequestServiceException.class, () -> requests.getRequestModel("Hire")).getErrorCode());
    }
}
