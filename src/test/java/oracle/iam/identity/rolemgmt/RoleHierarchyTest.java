/*
 * Links roles as parent and child, checks the GPG row and the service's parent and child answers,
 * then removes the link. It then builds a chain Managers → Leads → Seniors and deletes the middle
 * role with a bulk kernel orchestration in a reconciliation context, passing Force Unlink. This
 * must drop both of its links along with the role. The GPG queries have no WHERE clause, so they
 * rely on this test being the only one on its server that links roles.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role made another's child and unlinked; a deleted role's links go with it. */
class RoleHierarchyTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolehierarchy");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void linksUnlinksAndDropsTheLinksOfADeletedRole() throws Exception {
        String a = RoleFixture.createRole("Managers");
        String b = RoleFixture.createRole("Leads");
        String c = RoleFixture.createRole("Seniors");
        // a becomes the parent of b. GPG stores the child in UGP_KEY and the parent in
        // GPG_UGP_KEY, hence "b a" below.
        RoleFixture.roles().addRoleRelationship(a, b);
        assertEquals(List.of(b + " " + a), RoleFixture.rows("SELECT UGP_KEY, GPG_UGP_KEY FROM GPG"));
        assertEquals(Set.of(b), RoleMembersTest.keys(RoleFixture.roles().getRoleChildren(a, false)));
        assertEquals(Set.of(a), RoleMembersTest.keys(RoleFixture.roles().getRoleParents(b, false)));
        assertTrue(RoleFixture.roles().isRoleParent(a, b, false));

        RoleFixture.roles().removeRoleRelationship(a, b);
        assertFalse(RoleFixture.roles().isRoleParent(a, b, false));
        // Unlinking removes the GPG row.
        assertEquals(List.of(), RoleFixture.rows("SELECT UGP_KEY FROM GPG"));

        RoleFixture.roles().addRoleRelationship(a, b);
        // With both links in place, b is now both a child and a parent.
        RoleFixture.roles().addRoleRelationship(b, c);
        // A reconciliation deletes the role through the kernel; its links go first.
        BulkOrchestration delete = new BulkOrchestration("DELETE", true, new EntityOrchestration("Role", new String[] {b}));
        // One parameter map per entity in the bulk request. Force Unlink is set to true for b.
        HashMap<String, Serializable> unlink = new HashMap<String, Serializable>();
        unlink.put("Force Unlink", Boolean.TRUE);
        delete.setBulkParameters(new HashMap[] {unlink});
        // Pushes a reconciliation context for the delete. The matching pop in finally keeps later
        // calls out of that context even if the assertion fails.
        ContextManager.pushContext(null, ContextManager.ContextTypes.RECON, null);
        try {
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                Platform.getService(OrchestrationEngine.class).orchestrate(delete).getProcessStatus());
        } finally {
            ContextManager.popContext();
        }
        // Both of b's links, to a and to c, are gone.
        assertEquals(List.of(), RoleFixture.rows("SELECT UGP_KEY FROM GPG"));
        assertEquals(List.of(), RoleFixture.rows("SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ?", b));
    }
}
