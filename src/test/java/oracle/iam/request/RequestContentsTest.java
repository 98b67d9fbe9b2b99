/*
 * Checks that beneficiaries and entities can be added to and removed from a draft request, against
 * a server started once for the class. Before each test it signs in as the administrator and
 * fetches the request service. Drafts are saved through that service and read back through two
 * helpers. One turns the beneficiaries into sorted keys, and the other turns the entities into
 * short summary strings.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRoleToEach;
import static oracle.iam.request.Requests.createUserRequest;
import static oracle.iam.server.ServerFixture.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.InvalidBeneficiaryTypeException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Beneficiaries and entities added to and removed from draft requests. */
class RequestContentsTest {

    /**
     * Fetched again after each sign-in and shared by the helpers and both tests.
     */
    private RequestService requests;

    @BeforeAll
    static void start() throws Exception {
        // One server serves every test of the class; stop shuts it down after the last one.
        ServerFixture.start("contents");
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
     * Reads the request back through a clone and returns its beneficiary keys, so assertions see
     * the service's stored state rather than the data that was saved.
     */
    private List<String> beneficiaries(String reqId) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Beneficiary beneficiary : requests.getRequestClone(reqId).getBeneficiaries()) {
            keys.add(beneficiary.getBeneficiaryKey());
        }
        // A null comparator sorts by natural string order, so the comparison does not depend on
        // the order the service keeps beneficiaries in.
        keys.sort(null);
        return keys;
    }

    /**
     * Summarises each entity as operation, key and attribute count, in the order the service
     * returns them; an entity with no key shows null, e.g. a created user with three attributes
     * gives CREATE null 3.
     */
    private List<String> entities(String reqId) throws Exception {
        List<String> found = new ArrayList<String>();
        for (RequestEntity entity : requests.getRequestEntities(reqId)) {
            found.add(entity.getOperation() + " " + entity.getEntityKey() + " " + entity.getEntityData().size());
        }
        return found;
    }

    @Test
    void addsAndRemovesABeneficiaryAndAnEntityOnADraft() throws Exception {
        String first = user();
        String second = user();
        String third = user();
        // The draft starts with the first and second users; adding the third and removing the
        // first must leave the second and third.
        String roles = requests.saveDraftRequest(assignRoleToEach(first, second));
        requests.addBeneficiary(roles, new Beneficiary("User", third));
        requests.removeBeneficiary(roles, new Beneficiary("User", first));
        assertEquals(List.of(second, third).stream().sorted().toList(), beneficiaries(roles));

        // createUserRequest gives the Create User entity a login, a last name and an organization,
        // hence the count of three expected below.
        String users = requests.saveDraftRequest(createUserRequest("CONTENTS1"));
        RequestEntity modify = new RequestEntity();
        modify.setEntityType("User");
        modify.setOperation("MODIFY");
        modify.setEntityKey(first);
        modify.getEntityData().add(new RequestEntityAttribute("Last Name", "Renamed", RequestEntityAttribute.TYPE.String));
        requests.addEntity(users, modify);
        // The added MODIFY entity follows the CREATE one and carries its single Last Name
        // attribute.
        assertEquals(List.of("CREATE null 3", "MODIFY " + first + " 1"), entities(users));

        // Only the type is set, with no key or operation; the removal is expected to take out the
        // CREATE entity and keep the MODIFY one, which has a key.
        RequestEntity created = new RequestEntity();
        created.setEntityType("User");
        requests.removeEntity(users, created);
        assertEquals(List.of("MODIFY " + first + " 1"), entities(users));
    }

    @Test
    void aBeneficiaryOfAnotherTypeIsRefused() throws Exception {
        String first = user();
        String roles = requests.saveDraftRequest(assignRoleToEach(first));
        // The draft's beneficiaries are users, so adding a Role beneficiary must fail with the
        // expected error code.
        assertEquals("IAM-2050010", assertThrows(InvalidBeneficiaryTypeException.class,
            () -> requests.addBeneficiary(roles, new Beneficiary("Role", "1"))).getErrorCode());
        // removal compares the type exactly
        assertEquals("IAM-2050010", assertThrows(InvalidBeneficiaryTypeException.class,
            () -> requests.removeBeneficiary(roles, new Beneficiary("user", first))).getErrorCode());
        // Neither refused call changed the request: the first user is still its only beneficiary.
        assertEquals(List.of(first), beneficiaries(roles));
    }
}
