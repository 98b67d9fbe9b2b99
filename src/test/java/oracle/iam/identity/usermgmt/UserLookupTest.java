/*
 * Starts a server with the "lookup" fixture once for the class, then creates two users who share a
 * last name and reads them back through UserManagerInternal: by key, by login and by a last-name
 * search. Every test relies on the server started in start() and stopped in stop().
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Look-up and search of users through UserManagerInternal. */
class UserLookupTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("lookup");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void looksUpByKeyAndLoginAndSearchesSeveralMatches() throws Exception {
        // CreateUserTest.create returns a result whose getResult, cast to String, is the new
        // user's key, which getDetails accepts directly.
        String first = (String) CreateUserTest.create(Map.of("User Login", "LOOK1", "Last Name", "Lookup", "act_key", 1L)).getResult();
        String second = (String) CreateUserTest.create(Map.of("User Login", "LOOK2", "Last Name", "Lookup", "act_key", 1L)).getResult();
        UserManagerInternal users = Platform.getService(UserManagerInternal.class);

        User byKey = users.getDetails(first, Set.of("User Login", "Last Name"), false);
        assertEquals("LOOK1 Lookup", byKey.getAttribute("User Login") + " " + byKey.getAttribute("Last Name"));
        // The login is passed in lower case with the third argument true, and the test expects it
        // to resolve to LOOK2's key.
        assertEquals(second, users.getDetails("look2", Set.of("User Login"), true).getEntityId());

        List<User> found = users.search(new SearchCriteria("Last Name", "Lookup", SearchCriteria.Operator.EQUAL),
            Set.of("User Login"), null);
        // Collecting the logins into a set makes the comparison ignore the order search returns
        // them in.
        Set<Object> logins = new TreeSet<Object>();
        for (User user : found) {
            logins.add(user.getAttribute("User Login"));
        }
        assertEquals(Set.of("LOOK1", "LOOK2"), logins);
        // A key that names no user makes getDetails throw NoSuchUserException instead of returning
        // null.
        assertThrows(NoSuchUserException.class, () -> users.getDetails("99999", null, false));
    }
}
