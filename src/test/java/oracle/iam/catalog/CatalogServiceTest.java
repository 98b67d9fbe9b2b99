/*
 * Exercises the catalog service on a started server. Items are added, read singly and in bulk,
 * updated, and searched by tag, category and entity type with paging and sorting. They are then
 * tallied by category, and their hierarchical XML data is queried by path. One update runs with
 * catalog auditing turned on by system property, and its before and after XML are read from
 * CATALOG_AUDIT. The last method collects the error codes of refused calls, including calls made
 * as a plain user, and signs back in as SYSADMIN in a finally block.
 */
package oracle.iam.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchCriteria.Argument;
import oracle.iam.catalog.vo.CatalogSearchCriteria.Operator;
import oracle.iam.catalog.vo.CatalogSearchCriteria.SortCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.catalog.vo.Category;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.catalog.vo.HierarchicalAttributeDetails;
import oracle.iam.catalog.vo.HierarchicalAttributes;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The catalog service's items, search, categories and hierarchical data; its refusals. */
class CatalogServiceTest {

    /**
     * Looked up once after the server starts and shared by every test method in the class.
     */
    private static CatalogService catalog;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("catalogservice");
        catalog = Platform.getService(CatalogService.class);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Builds an unsaved item whose name is used as both entity name and display name; tags may be
     * null. MetaDataDefinitionTest reuses this helper.
     */
    static Catalog item(OIMType type, String key, String name, String tags) {
        Catalog item = new Catalog();
        item.setEntityType(type);
        item.setEntityKey(key);
        item.setEntityName(name);
        item.setEntityDisplayName(name);
        item.setUserDefinedTags(tags);
        return item;
    }

    /**
     * Keeps the order in which the service returned the items, so the list assertions also check
     * order.
     */
    private static List<String> names(List<Catalog> items) {
        return items.stream().map(Catalog::getEntityDisplayName).toList();
    }

    @Test
    void itemsAreAddedReadUpdatedSearchedAndCounted() throws Exception {
        Catalog box = item(OIMType.ApplicationInstance, "5", "Mail Box", null);
        // Folder Sent holds a Rule child; the hierarchical queries at the end of the method read
        // these nodes.
        box.setHierarchicalData("<Mailbox><Folder name='Inbox'/><Folder name='Sent'><Rule>keep</Rule></Folder></Mailbox>");
        assertTrue(catalog.addCatalogItems(box).isStatusFlag());
        assertTrue(catalog.addCatalogItems(item(OIMType.Entitlement, "7", "Shared Folders", null)).isStatusFlag());
        assertTrue(catalog.addCatalogItems(item(OIMType.Entitlement, "8", "Mail Archive", "old-mail")).isStatusFlag());

        // Reads by entity key and type alone, and the category name comes back equal to the entity
        // type.
        Catalog read = catalog.getCatalogItemDetails(null, "5", OIMType.ApplicationInstance, null);
        assertEquals("Mail Box", read.getEntityName());
        assertEquals("ApplicationInstance", read.getCategoryName());
        // The bulk read mixes one catalog id with one entity key for entitlement 7, and both items
        // come back.
        assertEquals(List.of("Mail Box", "Shared Folders"), names(catalog.getCatalogItemDetailsInBulk(List.of(read.getId()),
            List.of("7"), List.of(OIMType.Entitlement))));

        read.setEntityDescription("Post for everyone");
        assertTrue(catalog.updateCatalogItems(read).isStatusFlag());
        // The tag search for everyone matches the word just added to the description by the
        // update.
        CatalogSearchResult found = catalog.search(new CatalogSearchCriteria(Argument.TAG, "everyone", Operator.EQUAL), 1, 10, null, null);
        assertEquals(List.of("Mail Box"), names(found.getCatalogs()));

        CatalogSearchCriteria mail = new CatalogSearchCriteria(Argument.TAG, "mail", Operator.EQUAL);
        // Page size 1, sorted descending by display name: the total count reports both matches,
        // but only Mail Box is on the first page.
        found = catalog.search(mail, 1, 1, "ENTITY_DISPLAY_NAME", SortCriteria.DESCENDING);
        assertEquals(2, found.getTotalResulCount());
        assertEquals(List.of("Mail Box"), names(found.getCatalogs()));
        // The call with 2 and 2 under the same sort yields only the second match, Mail Archive.
        assertEquals(List.of("Mail Archive"), names(catalog.search(mail, 2, 2, "ENTITY_DISPLAY_NAME", SortCriteria.DESCENDING).getCatalogs()));
        assertEquals(List.of("Mail Archive", "Shared Folders"), names(catalog.search(new CatalogSearchCriteria(
            new CatalogSearchCriteria(Argument.CATEGORY, "Entitlement", Operator.EQUAL),
            new CatalogSearchCriteria(Argument.ENTITY_TYPE, "Entitlement", Operator.EQUAL), Operator.AND), 1, 10, null, null).getCatalogs()));

        // The wildcard tag counts all three items, one instance and two entitlements, grouped per
        // category.
        CategoryTally tally = catalog.getCategoryWithCount(new CatalogSearchCriteria(Argument.TAG, "*", Operator.EQUAL));
        assertEquals(List.of("ApplicationInstance 1", "Entitlement 2"),
            tally.getCategories().stream().map(c -> c.getName() + " " + c.getCount()).toList());
        assertEquals(3, tally.getTotalCount());
        List<Category> available = catalog.findAvailableCategories(new SearchCriteria("Display Name", "Mail Archive", SearchCriteria.Operator.EQUAL));
        assertEquals("Entitlement", available.get(0).getName());

        // The path matches both Folder elements, and the first returned entry is Sent, although
        // Inbox comes first in the XML.
        HierarchicalAttributes folders = catalog.getHierarchicalData(read.getId(), null, null, "/Mailbox/Folder", 1, 5);
        assertEquals(2, folders.getTotalCount());
        assertEquals("Sent", folders.getAttributes().get(0).getAttributes().get("name"));
        // Folder[2] is Sent, the second Folder in the XML, so its Rule reads keep.
        HierarchicalAttributeDetails rule = catalog.getDetailsOfHierarchicalData(null, "5", OIMType.ApplicationInstance, "/Mailbox/Folder[2]/Rule");
        assertEquals("keep", rule.getValue());
    }

    @Test
    void auditedUpdateLeavesItsRecord() throws Exception {
        assertTrue(catalog.addCatalogItems(item(OIMType.Entitlement, "21", "Print Queue", null)).isStatusFlag());
        Catalog queue = catalog.getCatalogItemDetails(null, "21", OIMType.Entitlement, null);
        queue.setEntityDescription("Second floor & lobby");
        // The property turns auditing on for this one update and is cleared in finally, so the
        // other test methods run without auditing.
        System.setProperty("catalogAuditEnabled", "true");
        try {
            assertTrue(catalog.updateCatalogItems(queue).isStatusFlag());
        } finally {
            System.clearProperty("catalogAuditEnabled");
        }
        List<String> records = RoleFixture.rows("SELECT CTA_REASON, CTA_UPDATEBY, CTA_OLD_XML, CTA_NEW_XML FROM CATALOG_AUDIT"
            + " WHERE CATALOG_ID = ?", queue.getId());
        assertEquals(1, records.size());
        String record = records.get(0);
        // The record reads reason, updater, old XML and new XML in that order, and it must begin
        // with an element carrying the item's id.
        assertTrue(record.startsWith("UPDATE 1 <CatalogItem id=\"" + queue.getId() + "\">"), record);
        // Splitting on the closing tag separates the old XML from the new. The description is
        // absent before and present after, with the ampersand escaped as &amp;.
        String[] beforeAfter = record.split("</CatalogItem>");
        assertFalse(beforeAfter[0].contains("entityDescription"));
        assertTrue(beforeAfter[1].contains("<entityName>Print Queue</entityName>")
            && beforeAfter[1].contains("<entityDescription>Second floor &amp; lobby</entityDescription>"), record);
    }

    @Test
    void refusals() throws Exception {
        // A read with no id, key or type fails, and a bulk read with all lists null fails with the
        // same code.
        CatalogException none = assertThrows(CatalogException.class, () -> catalog.getCatalogItemDetails(null, null, null, null));
        assertEquals("IAM-7130221", none.getErrorCode());
        assertEquals("IAM-7130221", assertThrows(CatalogException.class,
            () -> catalog.getCatalogItemDetailsInBulk(null, null, null)).getErrorCode());
        // A sort column carrying extra SQL text is refused with its own code.
        assertEquals("IAM-7130127", assertThrows(CatalogException.class, () -> catalog.search(
            new CatalogSearchCriteria(Argument.TAG, "*", Operator.EQUAL), 1, 5, "TAGS; DROP TABLE CATALOG", null)).getErrorCode());
        // A hierarchical query with start 0 and end 1 is refused with another code.
        assertEquals("IAM-7130321", assertThrows(CatalogException.class,
            () -> catalog.getHierarchicalData(null, "5", null, "/", 0, 1)).getErrorCode());
        MetaDataDefinitionManager definitions = Platform.getService(MetaDataDefinitionManager.class);
        MetaDataDefinition name = definitions.getMetadataForCatalogItem().get(0);
        // Deleting the first definition the manager lists is refused. A user-defined definition
        // whose column name holds SQL text is also refused.
        assertEquals("IAM-7130417", assertThrows(CatalogException.class, () -> definitions.deleteMetadata(name)).getErrorCode());
        MetaDataDefinition bad = new MetaDataDefinition();
        bad.setDbColumnName("X INT; --");
        bad.setUdf(true);
        assertEquals("IAM-7130415", assertThrows(CatalogException.class, () -> definitions.addMetadata(bad)).getErrorCode());

        RoleFixture.createUser("PLAIN");
        Platform.signIn("PLAIN");
        try {
            // As the plain user, add and update do not throw; they return a failed Result that
            // carries a CatalogException. Adding metadata fails the same way.
            Result added = catalog.addCatalogItems(item(OIMType.Entitlement, "9", "Printers", null));
            assertFalse(added.isStatusFlag());
            assertEquals("IAM-7130222", ((CatalogException) added.getException()).getErrorCode());
            assertEquals("IAM-7130223", ((CatalogException) catalog.updateCatalogItems(item(OIMType.Entitlement, "7", "X", null))
                .getException()).getErrorCode());
            MetaDataDefinition cost = new MetaDataDefinition();
            cost.setDbColumnName("COST");
            assertFalse(definitions.addMetadata(cost).isStatusFlag());
        } finally {
            Platform.signIn("SYSADMIN");
        }
        // Back as SYSADMIN, neither the Printers item nor the COST column exists, so the refused
        // calls wrote nothing.
        assertEquals(List.of(), catalog.search(new CatalogSearchCriteria(Argument.TAG, "Printers", Operator.EQUAL), 1, 5, null, null).getCatalogs());
        assertTrue(definitions.search(new SearchCriteria("DB_COLUMN_NAME", "COST", SearchCriteria.Operator.EQUAL)).isEmpty());
    }
}
