/*
 * Creates two organizations and a user homed in the first, then moves the user by running a MODIFY
 * orchestration on the User entity with a new act_key. It checks the result both in the
 * ORG_USER_MEMBERSHIPS rows and in the manager's isUserMemberOf answers. Rows come back as strings
 * with their columns joined by a space, so "key 0" is one membership with OUM_RULE_BASED 0.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A user moved to another home organization leaves the old one's members and joins the new one's. */
class HomeOrganizationChangeTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("orghome");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void movesTheUsersMembership() throws Exception {
        String from = OrgFixture.createOrg("Finance", null);
        String to = OrgFixture.createOrg("Legal", null);
        String bob = ServerFixture.createUser("BOB", "Best", Long.parseLong(from));
        // A home membership is a single row with OUM_RULE_BASED 0, not a rule-based one.
        assertEquals(List.of(from + " 0"), OrgFixture.rows("SELECT ACT_KEY, OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE USR_KEY = ?", bob));

        Orchestration move = new Orchestration("MODIFY", true, new EntityOrchestration("User", bob));
        // act_key carries the new home organization's key as a Long, the same form createUser is
        // given.
        move.addParameter("act_key", Long.valueOf(to));
        Platform.getService(OrchestrationEngine.class).orchestrate(move);

        // The old row is replaced rather than joined by a second one; the list still holds exactly
        // one entry.
        assertEquals(List.of(to + " 0"), OrgFixture.rows("SELECT ACT_KEY, OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE USR_KEY = ?", bob));
        assertFalse(OrgFixture.orgs().isUserMemberOf(from, bob));
        assertTrue(OrgFixture.orgs().isUserMemberOf(to, bob));
    }
}
