/*
 * Starts a server named "rolerule" once for the class and checks that a last-name membership rule
 * on a role does four things. It previews the matching users. It is stored on the role row. It
 * grants the role to a matching user created afterwards and skips one who does not match. It takes
 * the grant back when a later MODIFY orchestration changes the matched attribute. Roles and users
 * come from RoleFixture and ServerFixture, and RoleMembersTest.keys turns the role API's results
 * into sets of user keys.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role's membership rule grants the role to the users it matches, and takes it back. */
class RoleMembershipRuleTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolerule");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void grantsAndRevokesByRule() throws Exception {
        // The role key returned here is used as the bind value for every later query on UGP and
        // USG.
        String smiths = RoleFixture.createRole("Smiths");
        String before = ServerFixture.createUser("OLD", "Smith", 1L);
        RoleFixture.roles().setUserMembershipRule(smiths, new SearchRule("Last Name", "Smith", SearchCriteria.Operator.EQUAL));
        // At this point OLD Smith is the only user with that last name, so the preview must return
        // exactly that one key; the two null arguments are passed through unchanged.
        assertEquals(Set.of(before), RoleMembersTest.keys(RoleFixture.roles().previewDynamicUserMembership(smiths,
            new SearchRule("Last Name", "Smith", SearchCriteria.Operator.EQUAL), null, null)));

        // The rule is persisted as text in the form "(attribute OPERATOR value)" on the role's UGP
        // row.
        assertEquals(List.of("(Last Name EQUAL Smith)"), RoleFixture.rows("SELECT UGP_MEMBERSHIP_RULE FROM UGP WHERE UGP_KEY = ?", smiths));
        // TOM and KIM are created after the rule was set, so their grant or absence of one comes
        // from evaluating the rule at user creation.
        String tom = ServerFixture.createUser("TOM", "Smith", 1L);
        String kim = ServerFixture.createUser("KIM", "Jones", 1L);
        // TOM's grant row exists and carries USG_RULE_BASED "1"; KIM, whose last name does not
        // match, gets no row at all.
        assertEquals(List.of("1"), RoleFixture.rows("SELECT USG_RULE_BASED FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", smiths, tom));
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", smiths, kim));
        assertTrue(RoleFixture.roles().isRoleDynamicallyGranted(smiths, tom));
        assertTrue(RoleMembersTest.keys(RoleFixture.roles().getDynamicRoleMembers(smiths)).contains(tom));

        // The change goes through the kernel as a user MODIFY, not through the role API, so the
        // test expects the user change alone to remove the rule-based grant.
        Orchestration rename = new Orchestration("MODIFY", true, new EntityOrchestration("User", tom));
        rename.addParameter("Last Name", "Brown");
        rename.addParameter("act_key", 1L);
        Platform.getService(OrchestrationEngine.class).orchestrate(rename);
        // Both the role API and the USG table must agree that TOM lost the grant once his last
        // name no longer matches the rule.
        assertFalse(RoleFixture.roles().isRoleDynamicallyGranted(smiths, tom));
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", smiths, tom));
    }
}
