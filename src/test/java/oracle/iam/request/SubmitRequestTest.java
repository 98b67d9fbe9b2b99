/*
 * Starts a server fixture once for the class, fetches the request service from the platform, and
 * drives submitRequest with request data built by the Requests helpers. One test submits a valid
 * role assignment and checks, through a single join, the stored request, beneficiary, entity and
 * entity-data rows; it also checks the date read back through getBasicRequestDetails and the
 * approval row. The other test submits a series of invalid payloads and checks each error code
 * through assertCode. It then compares the REQUEST row count before and after, so no refused
 * submission may leave a request behind.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRole;
import static oracle.iam.request.Requests.createUser;
import static oracle.iam.request.Requests.of;
import static oracle.iam.request.Requests.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Requests submitted through the request service, and the data that its validation refuses. */
class SubmitRequestTest {

    /**
     * Set once in start after the fixture is up, and read by both tests and by assertCode.
     */
    private static RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("submitrequest");
        requests = Platform.getService(RequestService.class);
    }

    @AfterAll
    static void stop() {
        // Stops the server started in start once all tests of the class have run.
        Server.stop();
    }

    @Test
    void storesTheRequestWithItsBeneficiaryAndEntityAndStartsItsApproval() throws Exception {
        // Kept so the same Date instance can be compared with the value read back through
        // getBasicRequestDetails below.
        Date start = new Date();
        // The returned id is the REQUEST_ID that both queries below filter on; the two "1"
        // arguments become the keys that appear in the expected row.
        String id = requests.submitRequest(assignRole("1", "1",
            new RequestBeneficiaryEntityAttribute("startDate", start, RequestBeneficiaryEntityAttribute.TYPE.Date)));
        // row joins one result row's fields with spaces, as the expected string shows: model name,
        // stage name and status (the last two both "Obtaining Request Approval"), requester key 1,
        // beneficiary User 1, entity Role 1 with operation ASSIGNROLES, and the single data item
        // startDate of type Date.
        assertEquals("ASSIGNROLES Obtaining Request Approval Obtaining Request Approval 1 User 1 Role 1 ASSIGNROLES startDate Date",
            row("SELECT R.REQUEST_MODEL_NAME, S.STAGE_NAME, R.REQUEST_STATUS, R.REQUESTER_KEY, B.BENEFICIARY_TYPE,"
                + " B.BENEFICIARY_KEY, E.ENTITY_TYPE, E.ENTITY_KEY, E.OPERATION, D.NAME, D.TYPE FROM REQUEST R"
                + " JOIN REQUEST_STAGES S ON S.STAGE_KEY = R.REQUEST_STAGE JOIN REQUEST_BENEFICIARY B ON B.REQUEST_KEY = R.REQUEST_KEY"
                + " JOIN REQUEST_BENEFICIARY_ENTITIES E ON E.RB_KEY = B.RB_KEY"
                + " JOIN REQUEST_BENEFICIARY_ENTITYDATA D ON D.RBE_KEY = E.RBE_KEY WHERE R.REQUEST_ID = ?", id));
        // Walks to the first beneficiary's first target entity's first data item; a Date never
        // equals a String, so this passes only if the value comes back as a Date.
        assertEquals(start, requests.getBasicRequestDetails(id).getBeneficiaries().get(0).getTargetEntities().get(0)
            .getEntityData().get(0).getValue());
        // Submission alone must already have opened an approval row in the same stage, with status
        // Pending.
        assertEquals("Obtaining Request Approval Pending",
            row("SELECT A.STAGE, A.STATUS FROM REQUEST_APPROVALS A JOIN REQUEST R ON R.REQUEST_KEY = A.REQUEST_KEY"
                + " WHERE R.REQUEST_ID = ?", id));
    }

    @Test
    void refusesInvalidDataWithTheValidationCodesAndStoresNothing() throws Exception {
        // Count taken before any refused submission; it is compared as the same row string at the
        // end, so a partial insert by a failing call would show up there.
        String before = row("SELECT COUNT(*) FROM REQUEST");
        // Each assertCode submits one payload and expects exactly that error code; a submission
        // that unexpectedly succeeded would also break the final row-count check.
        assertCode("IAM-2050098", of(createUser("NOLAST", null)));
        RequestEntity delete = createUser("NOMODEL", "Doe");
        delete.setOperation("DELETE");
        assertCode("IAM-2050032", of(delete));
        RequestEntity unknown = createUser("UNKNOWN", "Doe");
        // The add relies on getEntityData returning a modifiable list; it puts an attribute named
        // Shoe Size next to the ones createUser supplies.
        unknown.getEntityData().add(new RequestEntityAttribute("Shoe Size", "9", RequestEntityAttribute.TYPE.String));
        assertCode("IAM-2050033", of(unknown));
        assertCode("IAM-2050099", of(createUser("LONG", "D".repeat(151))));
        // Two createUser entities in one RequestData are refused as a whole with IAM-2050067.
        assertCode("IAM-2050067", of(createUser("FIRST", "Doe"), createUser("SECOND", "Doe")));
        RequestData late = of(createUser("LATE", "Doe"));
        // Three days back: 3 * 86400000 ms = 259,200,000 ms before now, computed in long
        // arithmetic because of the L suffix.
        late.setExecutionDate(new Date(System.currentTimeMillis() - 3 * 86400000L));
        assertCode("IAM-2050223", late);
        assertCode("IAM-2050114", assignRole("999", "1"));
        assertCode("IAM-2050131", assignRole("1", null));
        // startDate is sent here as the String "tomorrow", where the first test sent a Date.
        assertCode("IAM-2050061", assignRole("1", "1",
            new RequestBeneficiaryEntityAttribute("startDate", "tomorrow", RequestBeneficiaryEntityAttribute.TYPE.String)));
        RequestData extra = of(createUser("EXTRA", "Doe"));
        // Reason carries 3000-character values for en and fr, while Ticket is declared Long but
        // given "abc"; the ArrayList and HashMap copies are modifiable, unlike the List.of and
        // Map.of they wrap.
        extra.setAdditionalAttributes(new ArrayList<RequestTemplateAttribute>(List.of(
            new RequestTemplateAttribute("Reason", "String", new HashMap<String, String>(Map.of("en", "a".repeat(3000), "fr", "b".repeat(3000)))),
            new RequestTemplateAttribute("Ticket", "Long", "abc"))));
        assertCode("IAM-2050062", extra);
        // Same count string as at the start: none of the refused submissions stored a request.
        assertEquals(before, row("SELECT COUNT(*) FROM REQUEST"));
    }

    private static void assertCode(String code, RequestData data) {
        // assertThrows returns the thrown OIMServiceException, so its error code can be compared
        // directly; a normal return or an exception of another type fails the test.
        assertEquals(code, assertThrows(OIMServiceException.class, () -> requests.submitRequest(data)).getErrorCode());
    }
}
