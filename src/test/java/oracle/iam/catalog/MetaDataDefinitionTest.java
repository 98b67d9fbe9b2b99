/*
 * Walks one user-defined catalog attribute through its life. It is added with a lower-case column
 * name, renamed and marked certifiable, given a value on one item, and found through a catalog
 * search by its display name. It is then deleted, after which the item shows no user-defined
 * values. Each step reads back through the definition manager or the catalog service rather than
 * trusting the object passed in.
 */
package oracle.iam.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A user-defined catalog attribute is added, changed, read and deleted; an item's value for it is kept and searched. */
class MetaDataDefinitionTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("catalogmetadata");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Finds the definition by its upper-case column name and returns null when none exists; the
     * check after deletion relies on that null.
     */
    private static MetaDataDefinition costCenter(MetaDataDefinitionManager definitions) throws Exception {
        return definitions.getMetadataForCatalogItem().stream().filter(d -> "COST_CENTER".equals(d.getDbColumnName()))
            .findFirst().orElse(null);
    }

    @Test
    void definitionAndItemValues() throws Exception {
        MetaDataDefinitionManager definitions = Platform.getService(MetaDataDefinitionManager.class);
        CatalogService catalog = Platform.getService(CatalogService.class);
        MetaDataDefinition definition = new MetaDataDefinition();
        definition.setDbColumnName("cost_center");
        definition.setDisplayName("Cost Center");
        definition.setDataType("String");
        definition.setUdf(true);
        definition.setSearchable(true);
        assertTrue(definitions.addMetadata(definition).isStatusFlag());
        // The lookup by COST_CENTER succeeds although the column was set as cost_center, so the
        // stored name is upper case.
        assertEquals("Cost Center", costCenter(definitions).getDisplayName());

        definition.setDisplayName("Cost Centre");
        definition.setCertifiable(true);
        assertTrue(definitions.updateMetadata(definition).isStatusFlag());
        assertTrue(costCenter(definitions).isCertifiable());
        // These search criteria name the column DISPLAY_NAME and match the display name as changed
        // by the update.
        assertEquals("COST_CENTER", definitions.search(new SearchCriteria("DISPLAY_NAME", "Cost Centre", SearchCriteria.Operator.EQUAL))
            .get(0).getDbColumnName());

        catalog.addCatalogItems(CatalogServiceTest.item(OIMType.Entitlement, "7", "Shared Folders", null));
        catalog.addCatalogItems(CatalogServiceTest.item(OIMType.Entitlement, "8", "Printers", null));
        Catalog folders = catalog.getCatalogItemDetails(null, "7", OIMType.Entitlement, null);
        MetaData value = new MetaData();
        // The value carries the definition as read back from the manager, not the local object
        // that was used to add it.
        value.setMetaDataDefinition(costCenter(definitions));
        value.setValue("CC-12");
        folders.getMetadata().add(value);
        // Only Shared Folders receives a value; Printers is added without one, so the search below
        // can tell the two apart.
        assertTrue(catalog.updateCatalogMetadataValues(List.of(folders)).isStatusFlag());
        assertEquals("CC-12", catalog.getCatalogDetailsAsMetadata(folders.getId(), null, null, null).stream()
            .filter(m -> m.getMetaDataDefinition().isUdf()).findFirst().get().getValue());
        // The catalog search names the attribute by its display name, Cost Centre, and returns
        // only the item that holds CC-12. That item's first metadata entry is the value.
        List<Catalog> found = catalog.findCatalog(new SearchCriteria("Cost Centre", "CC-12", SearchCriteria.Operator.EQUAL), 1, 10, null, null);
        assertEquals(List.of("Shared Folders"), found.stream().map(Catalog::getEntityName).toList());
        assertEquals("CC-12", found.get(0).getMetadata().get(0).getValue());

        assertTrue(definitions.deleteMetadata(definition).isStatusFlag());
        assertEquals(null, costCenter(definitions));
        // After deletion, the item's metadata list has no user-defined entries left.
        assertEquals(List.of(), catalog.getCatalogDetailsAsMetadata(folders.getId(), null, null, null).stream()
            .filter(m -> m.getMetaDataDefinition().isUdf()).toList());
    }
}
