/*
 * Drives role creation, change and deletion through the role manager and checks, by querying
 * CATALOG, that the role's catalog item follows. Name and description are copied, a user-defined
 * tag survives a rename, and deletion sets IS_DELETED to 1. The synchronization handler's execute
 * is also called directly with bulk DELETE orchestrations, with and without a parameter array. A
 * role created with category key 2 gets no item until it is moved to category key 1.
 */
package oracle.iam.catalog;

import static oracle.iam.identity.rolemgmt.RoleFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.impl.CatalogRoleSynchronizationHandler;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role's catalog item follows the role's creation, change and deletion. */
class CatalogRoleSyncTest {

    /**
     * Selects one role's item by entity key. Each expected row below is these five columns
     * flattened into one string.
     */
    private static final String ITEM = "SELECT ENTITY_NAME, ENTITY_DESCRIPTION, CATEGORY_NAME, IS_DELETED, TAGS FROM CATALOG"
        + " WHERE ENTITY_TYPE = 'Role' AND ENTITY_KEY = ?";

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("catalogsync");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Creates a role with a fixed description and the given category key, which may be null, and
     * returns the entity id the role manager reports. The null is cast to String to pick that Role
     * constructor overload.
     */
    static String createRole(String name, Long category) throws Exception {
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, name);
        role.setAttribute(RoleManagerConstants.ROLE_DESCRIPTION, "Keeps the books");
        role.setAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY, category);
        return Platform.getService(RoleManager.class).create(role).getEntityId();
    }

    @Test
    void roleItemFollowsTheRole() throws Exception {
        String key = createRole("Auditors", null);
        // Right after creation IS_DELETED reads 0, and the tags hold the name and description
        // followed by Default.
        assertEquals(List.of("Auditors Keeps the books Role 0 Auditors Keeps the books Default"), rows(ITEM, key));

        Catalog tagged = new Catalog();
        tagged.setEntityType(OIMType.Role);
        tagged.setEntityKey(key);
        tagged.setUserDefinedTags("finance");
        // Adds the user tag finance before the rename, so the next check can show that the tag is
        // kept.
        Platform.getService(CatalogService.class).updateCatalogItems(tagged);

        Role change = new Role(key);
        change.setAttribute(RoleManagerConstants.ROLE_NAME, "Controllers");
        change.setAttribute(RoleManagerConstants.ROLE_DESCRIPTION, "Checks the books");
        Platform.getService(RoleManager.class).modify(change);
        // After the rename, the tags hold both the new name and the old name Auditors, together
        // with finance.
        assertEquals(List.of("Controllers Checks the books Role 0 Controllers Auditors Checks the books Default finance"), rows(ITEM, key));

        Platform.getService(RoleManager.class).delete(key);
        assertEquals(List.of("1"), rows("SELECT IS_DELETED FROM CATALOG WHERE ENTITY_KEY = ?", key));
    }

    @Test
    void bulkDeleteWithoutParametersMarksEachItem() throws Exception {
        String first = createRole("Tellers", null), second = createRole("Brokers", null), third = createRole("Bankers", null);
        // The first orchestration has no parameter array. The second pairs two entity ids with a
        // single null map, and all three items must still end up marked deleted.
        new CatalogRoleSynchronizationHandler().execute(0, 0,
            new BulkOrchestration("DELETE", true, new EntityOrchestration("Role", new String[] { first })));
        new CatalogRoleSynchronizationHandler().execute(0, 0,
            new BulkOrchestration("DELETE", true, new EntityOrchestration("Role", new String[] { second, third }), new HashMap[] { null }));
        for (String key : new String[] { first, second, third }) {
            assertEquals(List.of("1"), rows("SELECT IS_DELETED FROM CATALOG WHERE ENTITY_KEY = ?", key));
        }
    }

    @Test
    void roleOfTheSystemsCategoryGetsNoItem() throws Exception {
        // Category key 2 still creates the UGP row, as the next check shows, but no catalog item.
        String key = createRole("Operators", 2L);
        assertEquals(1, rows("SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ?", key).size());
        assertEquals(List.of(), rows(ITEM, key));
    }

    @Test
    void roleMovedOutOfTheSystemsCategoryGetsItsItem() throws Exception {
        String key = createRole("Clerks", 2L);
        Role change = new Role(key);
        change.setAttribute(RoleManagerConstants.ROLE_NAME, "Cashiers");
        change.setAttribute(RoleManagerConstants.ROLE_DESCRIPTION, "Counts the cash");
        // Moving the role to category key 1 creates its item, and the tags keep the earlier name
        // Clerks next to the new one.
        change.setAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY, 1L);
        Platform.getService(RoleManager.class).modify(change);
        assertEquals(List.of("Cashiers Counts the cash Role 0 Cashiers Clerks Counts the cash Default"), rows(ITEM, key));
    }
}
