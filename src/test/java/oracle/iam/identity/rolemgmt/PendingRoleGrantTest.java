/*
 * Grants a role with a start date a week ahead and checks that the grant goes into PUG as pending
 * instead of USG. It then reads the pending start date back through the role service and changes
 * it. The dates are Timestamps with a 500 ms fraction. Rows are compared as the text of
 * Timestamp.toString. Dates read back through the service are compared only in whole seconds.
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

/** A grant that starts later is kept as pending; its dates are read and changed. */
class PendingRoleGrantTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolepending");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void keepsAFutureGrantPending() throws Exception {
        String interns = RoleFixture.createRole("Interns");
        String joe = RoleFixture.createUser("JOE");
        // Rounds now down to a whole second, adds 7 days (7 × 86,400,000 ms) and 500 ms. For
        // example, 1,000,000,123 becomes 1,000,000,000 + 604,800,000 + 500 = 1,604,800,500.
        Date start = new Timestamp(System.currentTimeMillis() / 1000 * 1000 + 7 * 86_400_000L + 500);
        Map<String, Object> dates = new HashMap<String, Object>();
        dates.put("startDate", start);
        // The dates map uses the key "startDate" for when the grant begins.
        RoleFixture.roles().grantRole(interns, new HashSet<String>(Set.of(joe)), dates);

        // A grant that starts later writes no USG row.
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", interns));
        // The stored start date must read back as the same text that Timestamp.toString gives,
        // fraction included.
        assertEquals(List.of(start.toString()), RoleFixture.rows("SELECT PUG_START_DATE FROM PUG WHERE UGP_KEY = ? AND USR_KEY = ?", interns, joe));
        assertTrue(RoleFixture.roles().isPendingRoleGrant(interns, joe));
        // A pending grant does not count as granted.
        assertFalse(RoleFixture.roles().isRoleGranted(interns, joe, false));
        Date read = (Date) RoleFixture.roles().getPendingRoleUserRelationshipAttributes(interns, joe, null)
            .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE);
        // Compares whole seconds only, so a read-back value without the 500 ms still passes.
        assertEquals(start.getTime() / 1000, read.getTime() / 1000);

        Date later = new Timestamp(start.getTime() + 86_400_000L);
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("startDate", later);
        RoleFixture.roles().setPendingRoleUserRelationshipAttributes(interns, joe, change);
        assertEquals(List.of(later.toString()), RoleFixture.rows("SELECT PUG_START_DATE FROM PUG WHERE UGP_KEY = ? AND USR_KEY = ?", interns, joe));
    }
}
