/*
 * Tests the draft life cycle of RequestService, which is save, update, submit and delete. It
 * checks the request stage, the stored entity data rows and the workflow task states. It also
 * checks the error codes returned when a draft is used after it is submitted, is touched by
 * another user, or is a bulk draft of a model that does not allow bulk. Each test signs in as
 * SYSADMIN first. One test switches to another user and back, and the helpers status, taskStates
 * and rows read the request tables directly.
 */
package oracle.iam.request;

import static oracle.iam.identity.rolemgmt.RoleFixture.rows;
import static oracle.iam.request.Requests.createUser;
import static oracle.iam.request.Requests.createUserRequest;
import static oracle.iam.request.Requests.status;
import static oracle.iam.request.Requests.taskStates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Draft requests: saved, changed, submitted and deleted by their requester. */
class DraftRequestTest {

    /**
     * The User Login data rows of one request; checking their count shows whether an update
     * replaced the row or added another.
     */
    private static final String LOGINS = "SELECT D.RED_KEY FROM REQUEST_ENTITY_DATA D JOIN REQUEST_ENTITIES E ON E.RE_KEY = D.RE_KEY"
        + " JOIN REQUEST R ON R.REQUEST_KEY = E.REQUEST_KEY WHERE R.REQUEST_ID = ? AND D.NAME = 'User Login'";

    /**
     * Looked up again before each test, after the sign-in.
     */
    private RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("drafts");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void signIn() throws Exception {
        // Every test starts as SYSADMIN, whichever identity the previous test ended with.
        Platform.signIn("SYSADMIN");
        requests = Platform.getService(RequestService.class);
    }

    /** The login that the request's one entity asks for. */
    private String login(String reqId) throws Exception {
        List<RequestEntity> entities = requests.getRequestEntities(reqId);
        // The helper only handles a request with exactly one entity.
        assertEquals(1, entities.size());
        for (RequestEntityAttribute attribute : entities.get(0).getEntityData()) {
            if (attribute.getName().equals("User Login")) {
                return (String) attribute.getValue();
            }
        }
        // null when the entity has no User Login attribute.
        return null;
    }

    @Test
    void savesUpdatesSubmitsAndDeletesADraft() throws Exception {
        String draft = requests.saveDraftRequest(createUserRequest("DRAFT1"));
        assertEquals("Request Draft Created", status(draft));
        // A saved draft has no workflow task.
        assertEquals(List.of(), taskStates(draft));

        requests.updateDraftRequest(draft, createUserRequest("DRAFT2"), false);
        assertEquals("DRAFT2", login(draft));
        // The update replaced the login value and left a single data row.
        assertEquals(1, rows(LOGINS, draft).size());
        assertEquals("false", requests.getRequestClone(draft).isParent());

        // Submitting applies the data it is given, so DRAFT3 replaces DRAFT2, and it starts
        // approval with one ASSIGNED task.
        requests.submitDraftRequest(draft, createUserRequest("DRAFT3"));
        assertEquals("Obtaining Request Approval", status(draft));
        assertEquals("DRAFT3", login(draft));
        assertEquals(List.of("ASSIGNED"), taskStates(draft));

        String other = requests.saveDraftRequest(createUserRequest("DRAFT4"));
        // The internal key is read before deletion, because the request ID lookup has nothing to
        // find afterwards.
        String key = rows("SELECT REQUEST_KEY FROM REQUEST WHERE REQUEST_ID = ?", other).get(0);
        requests.deleteDraftRequest(other);
        assertEquals(List.of(), rows("SELECT REQUEST_KEY FROM REQUEST WHERE REQUEST_KEY = ?", key));
        assertEquals(List.of(), rows("SELECT RE_KEY FROM REQUEST_ENTITIES WHERE REQUEST_KEY = ?", key));
        // Deletion must leave no entity data rows whose entity is gone.
        assertEquals(List.of(), rows("SELECT RED_KEY FROM REQUEST_ENTITY_DATA WHERE RE_KEY NOT IN (SELECT RE_KEY FROM REQUEST_ENTITIES)"));
    }

    @Test
    void aSubmittedDraftIsNoLongerChangedDeletedOrSubmitted() throws Exception {
        String draft = requests.saveDraftRequest(createUserRequest("ONCE1"));
        requests.submitDraftRequest(draft, createUserRequest("ONCE1"));

        // Update, delete and resubmit of a submitted draft each fail with their own code; for
        // resubmit the code sits on the cause.
        assertEquals("IAM-2050253", assertThrows(RequestServiceException.class,
            () -> requests.updateDraftRequest(draft, createUserRequest("ONCE2"), false)).getErrorCode());
        assertEquals("IAM-2050251", assertThrows(RequestServiceException.class,
            () -> requests.deleteDraftRequest(draft)).getErrorCode());
        RequestServiceException again = assertThrows(RequestServiceException.class,
            () -> requests.submitDraftRequest(draft, createUserRequest("ONCE2")));
        assertEquals("IAM-2050256", ((RequestServiceException) again.getCause()).getErrorCode());
        // The failed calls changed neither the login nor the task.
        assertEquals("ONCE1", login(draft));
        assertEquals(List.of("ASSIGNED"), taskStates(draft));
    }

    @Test
    void anotherUserMayNotChangeOrDeleteTheDraft() throws Exception {
        String draft = requests.saveDraftRequest(createUserRequest("MINE1"));
        // Creates another user and signs in as that user by login.
        String other = ServerFixture.user();
        Platform.signIn((String) ServerFixture.usr(other).get("USR_LOGIN"));

        // That user can neither update nor delete the draft, each call failing with its own code.
        assertEquals("IAM-2050255", assertThrows(RequestServiceException.class,
            () -> requests.updateDraftRequest(draft, createUserRequest("THEIRS"), false)).getErrorCode());
        assertEquals("IAM-2050252", assertThrows(RequestServiceException.class,
            () -> requests.deleteDraftRequest(draft)).getErrorCode());
        assertEquals("Request Draft Created", status(draft));
        // Switches back to the owner so that the login check reads the draft as its owner.
        Platform.signIn("SYSADMIN");
        assertEquals("MINE1", login(draft));
    }

    @Test
    void aBulkDraftOfAModelWithoutBulkIsNotSaved() throws Exception {
        RequestData bulk = createUserRequest("BULK1");
        // A second target entity makes this a bulk request.
        bulk.getTargetEntities().add(createUser("BULK2", "Tester"));
        List<String> saved = rows("SELECT REQUEST_KEY FROM REQUEST ORDER BY REQUEST_KEY");
        assertThrows(RequestServiceException.class, () -> requests.saveDraftRequest(bulk));
        // The list of request keys is unchanged, so the refused save stored no request at all.
        assertEquals(saved, rows("SELECT REQUEST_KEY FROM REQUEST ORDER BY REQUEST_KEY"));
    }
}
