/*
 * Grants roles from both sides, from the role with grantRole and from the user with grantRoles,
 * and checks the rows in USG. It then sets an end date on a grant and reads it back, and finally
 * revokes the grant. As in PendingRoleGrantTest, dates carry a 500 ms fraction. They are compared
 * as row text against Timestamp.toString, and in whole seconds when read through the service.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Roles granted to users, a grant's dates changed, grants revoked; the answers read USG. */
class RoleGrantTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolegrant");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void grantsUpdatesAndRevokes() throws Exception {
        String tellers = RoleFixture.createRole("Tellers");
        String guards = RoleFixture.createRole("Guards");
        String ann = RoleFixture.createUser("ANN");
        String bob = RoleFixture.createUser("BOB");

        // Grants Tellers to both users in one call.
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(ann, bob)));
        // Grants from the user's side, with an empty map of dates.
        RoleFixture.roles().grantRoles(ann, new HashSet<String>(Set.of(guards)), new HashMap<String, Object>());
        // ORDER BY UGP_KEY expects Tellers before Guards, so the expected order relies on Tellers,
        // created first, having the lower key.
        assertEquals(List.of(tellers + " " + ann, guards + " " + ann),
            RoleFixture.rows("SELECT UGP_KEY, USR_KEY FROM USG WHERE USR_KEY = ? ORDER BY UGP_KEY", ann));
        assertTrue(RoleFixture.roles().isRoleGranted(tellers, bob, false));

        // Rounds now down to a whole second, then adds one day (86,400,000 ms) and 500 ms.
        Date end = new Timestamp(System.currentTimeMillis() / 1000 * 1000 + 86_400_000L + 500);
        Map<String, Object> dates = new HashMap<String, Object>();
        dates.put("endDate", end);
        // The map key "endDate" sets when bob's existing Tellers grant ends.
        RoleFixture.roles().updateRoleGrant(tellers, bob, dates);
        assertEquals(List.of(end.toString()), RoleFixture.rows("SELECT USG_END_DATE FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", tellers, bob));
        Date read = (Date) RoleFixture.roles().getRoleGrantDetails(tellers, bob, null).getAttribute(RoleManagerConstants.ROLE_GRANT_END_DATE);
        // Compares whole seconds only, so a read-back value without the 500 ms still passes.
        assertEquals(end.getTime() / 1000, read.getTime() / 1000);

        RoleFixture.roles().revokeRoleGrant(tellers, new HashSet<String>(Set.of(bob)));
        assertFalse(RoleFixture.roles().isRoleGranted(tellers, bob, false));
        // Revoking removes the USG row rather than only marking the grant.
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", tellers, bob));
    }
}
