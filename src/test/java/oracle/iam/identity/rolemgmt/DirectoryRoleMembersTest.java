/*
 * Starts a server whose users are served by the directory (mode DIRECTORY) and checks role
 * membership from both sides: a role's members and a user's memberships. Members come either from
 * grants or from a role's membership rule on Last Name. All three tests share the one server, so a
 * rule is evaluated against every user created in the class. For that reason the tests give their
 * users different last names: a Fisher, two Millers, a Mason, an Archer and a Baker. The helper
 * user() creates a user with a first and last name through ServerFixture.run. The other users come
 * from ServerFixture.createUser.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With the directory the users' store (DIRECTORY), a role's members and a user's memberships, granted and by the role's rule. */
class DirectoryRoleMembersTest {

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "DIRECTORY");
        ServerFixture.start("directoryrolemembers", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Creates the user with a CREATE through ServerFixture.run and returns the second
     * space-separated word of the result as the user's key, so that result must have at least two
     * words.
     */
    private static String user(String login, String firstName, String lastName) {
        return ServerFixture.run("CREATE", null, Map.of("User Login", login, "First Name", firstName, "Last Name", lastName, "act_key", 1L)).split(" ")[1];
    }

    @Test
    void grantedMembers() throws Exception {
        String clerks = RoleFixture.createRole("Clerks");
        String ann = ServerFixture.createUser("ANN", "Archer", 1L);
        String bob = ServerFixture.createUser("BOB", "Baker", 1L);
        // The immutable Set.of is copied into a mutable HashSet before it is passed.
        RoleFixture.roles().grantRole(clerks, new HashSet<String>(Set.of(ann, bob)));

        // RoleMembersTest.keys reduces each list to a sorted set of entity ids, so the order of
        // the answer does not matter.
        assertEquals(Set.of(ann, bob), RoleMembersTest.keys(RoleFixture.roles().getRoleMembers(clerks, false)));
        assertEquals(Set.of(clerks), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(ann, false)));
        assertEquals(Set.of(clerks), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(bob, false)));
    }

    @Test
    void membersByRule() throws Exception {
        String millers = RoleFixture.createRole("Millers");
        String cid = user("CID", "Cid", "Miller");
        String dan = user("DAN", "Dan", "Miller");
        user("EMMA", "Emma", "Mason");
        // The rule selects users whose Last Name equals "Miller": CID and DAN match, EMMA (Mason)
        // does not.
        RoleFixture.roles().setUserMembershipRule(millers, new SearchRule("Last Name", "Miller", SearchCriteria.Operator.EQUAL));
        // the rule makes no grants where the directory serves the users
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", millers));

        // The members come from the rule alone: cid and dan, without any grant rows.
        assertEquals(Set.of(cid, dan), RoleMembersTest.keys(RoleFixture.roles().getRoleMembers(millers, false)));
        assertEquals(Set.of(millers), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(cid, false)));
        // Passing true, which in RoleMembersTest also brings in memberships through parent roles,
        // still gives only Millers, because that role has no parent.
        assertEquals(Set.of(millers), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(dan, true)));
        assertTrue(RoleFixture.roles().isRoleGranted(millers, dan, true));
    }

    @Test
    void ownMembershipsWhileARoleHasARule() throws Exception {
        String porters = RoleFixture.createRole("Porters");
        String fishers = RoleFixture.createRole("Fishers");
        String fay = user("FAY", "Fay", "Fisher");
        RoleFixture.roles().grantRole(porters, new HashSet<String>(Set.of(fay)));
        RoleFixture.roles().setUserMembershipRule(fishers, new SearchRule("Last Name", "Fisher", SearchCriteria.Operator.EQUAL));

        // Reads FAY's memberships while signed in as FAY. Both the granted Porters and the
        // rule-derived Fishers must appear for her own view.
        Platform.signIn("FAY");
        try {
            assertEquals(Set.of(porters, fishers), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(fay, false)));
        } finally {
            // Signs back in as SYSADMIN in finally, so later assertions and tests do not run as
            // FAY even if the check above fails.
            Platform.signIn("SYSADMIN");
        }
        assertEquals(Set.of(porters, fishers), RoleMembersTest.keys(RoleFixture.roles().getUserMemberships(fay, false)));
        // Only fay has the last name Fisher among all users created on this shared server, so she
        // is the rule's only member.
        assertEquals(Set.of(fay), RoleMembersTest.keys(RoleFixture.roles().getRoleMembers(fishers, false)));
    }
}
