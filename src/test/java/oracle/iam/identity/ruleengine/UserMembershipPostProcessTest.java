/*
 * Starts a server named "membership" and seeds organization 2 and role 2 directly into their
 * tables. The seed rows are shared by both tests because they are inserted once in start. The
 * tests run MODIFY and DELETE orchestrations on users from ServerFixture.user() and compare each
 * user's memberships before and after. memberships reads organization and role rows into one set
 * of prefixed strings. addMemberships adds a rule-based organization membership and a rule-based
 * role grant, both with key 2. As a result, each prepared user holds "org:1" from creation plus
 * "org:2" and "role:2".
 */
package oracle.iam.identity.ruleengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user post-process handlers that keep role and organization memberships, run by the kernel. */
class UserMembershipPostProcessTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("membership");
        // Key 2 is used for the seeded organization and role, apart from key 1, the home
        // organization that the expected "org:1" shows.
        update("INSERT INTO ACT (ACT_KEY, ACT_NAME, ACT_STATUS) VALUES (2, 'Sales', 'Active')");
        update("INSERT INTO UGP (UGP_KEY, UGP_NAME) VALUES (2, 'Sellers')");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static void update(String sql, Object... args) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so argument i binds to placeholder i + 1.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The user's organization memberships and role grants, as "org:key" and "role:key". */
    private static Set<String> memberships(String userKey) throws Exception {
        Set<String> found = new HashSet<String>();
        // The || concatenation yields strings like "org:2" or "role:2", and the UNION puts both
        // kinds into one column; duplicates it drops would be dropped by the Set anyway.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT 'org:' || ACT_KEY FROM ORG_USER_MEMBERSHIPS WHERE USR_KEY = ?"
                 + " UNION SELECT 'role:' || UGP_KEY FROM USG WHERE USR_KEY = ?")) {
            // The same user key binds both placeholders, one per half of the UNION.
            ps.setObject(1, userKey);
            ps.setObject(2, userKey);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    found.add(rs.getString(1));
                }
            }
        }
        return found;
    }

    /** A rule-based membership and role grant beside the home-organization membership that the create made. */
    private static void addMemberships(String userKey) throws Exception {
        // OUM_RULE_BASED 1 and USG_RULE_BASED '1' mark both rows as rule-based; the USG column is
        // given text, the organization column a number.
        update("INSERT INTO ORG_USER_MEMBERSHIPS (ACT_KEY, USR_KEY, OUM_RULE_BASED) VALUES (2, ?, 1)", userKey);
        update("INSERT INTO USG (UGP_KEY, USR_KEY, USG_RULE_BASED) VALUES (2, ?, '1')", userKey);
    }

    @Test
    void modifyWithoutMembershipRulesChangesNoMembership() throws Exception {
        String user = ServerFixture.user();
        addMemberships(user);
        Set<String> before = memberships(user);
        // Three entries: the home organization from creation, plus the two rows added above.
        assertEquals(Set.of("org:1", "org:2", "role:2"), before);

        // No membership rule is set in this server, so the test expects the rule-based rows to
        // survive a change of last name with act_key "1".
        Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
        modify.addParameter("Last Name", "Renamed");
        modify.addParameter("act_key", "1");
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        assertEquals(before, memberships(user));
    }

    @Test
    void deleteRemovesTheDeletedUsersOrganizationMembershipsOnly() throws Exception {
        String deleted = ServerFixture.user();
        String kept = ServerFixture.user();
        addMemberships(deleted);
        addMemberships(kept);

        Orchestration delete = new Orchestration("DELETE", true, new EntityOrchestration("User", deleted));
        // The set of deleted keys is supplied in the inter-event data under "deletedUsers", beside
        // the entity key.
        delete.getInterEventData().put("deletedUsers", new HashSet<String>(Set.of(deleted)));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            Platform.getService(OrchestrationEngine.class).orchestrate(delete).getProcessStatus());
        // The deleted user loses both organization rows but keeps the USG grant, while the second
        // user with identical rows keeps all three.
        assertEquals(Set.of("role:2"), memberships(deleted));
        assertEquals(Set.of("org:1", "org:2", "role:2"), memberships(kept));
    }
}
