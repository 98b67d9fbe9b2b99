/*
 * Runs ConfigManager against the User entity on one server shared by all tests of the class,
 * checking each change both through the service and directly in the database with query.
 * Attributes are added, updated and deleted while their SDC row, USR column, entity definition,
 * category and CONFIG_AUDIT entries are followed. Refused changes are checked by exception type
 * and error code, and a failed add must leave no SDC row or column behind. Further tests cover
 * lookup-backed attributes, categories, derived attributes and the three search lists.
 */
package oracle.iam.configservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.SearchResultsCanNotHaveEncryptedAttributeException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration service on User: attributes, categories, derived attributes, search forms. */
class ConfigManagerTest {

    private static final Constants.Entity USER = Constants.Entity.USER;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("config");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /** The first column of each row of the query, joined by spaces. */
    static String query(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = Platform.getOperationalDS().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return String.join(" ", values);
    }

    private static String column() throws Exception {
        // Reads the defined length of the USR_UDF_BADGE column, or "" once the column no longer
        // exists.
        return query("SELECT CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'USR_UDF_BADGE'");
    }

    @Test
    void addsChangesAndDeletesAnAttribute() throws Exception {
        ConfigManager config = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Badge");
        ad.setType("string");
        ad.setMaxSize(40);
        ad.setCategory("Basic User Information");
        config.addAttribute(USER, ad);

        // The new attribute's SDC row gets backend name usr_udf_badge, variant type String and
        // length 40 from the definition.
        assertEquals("usr_udf_badge Badge String 40", query("SELECT SDC_NAME || ' ' || SDC_LABEL || ' ' || SDC_VARIANT_TYPE"
            + " || ' ' || SDC_SQL_LENGTH FROM SDC WHERE SDC_LABEL = 'Badge'"));
        assertEquals("40", column());
        assertTrue(Platform.getService(EntityManager.class).getEntityDefinition("User").getAttributeNames().contains("Badge"));
        assertTrue(config.getCategory(USER, "Basic User Information").getAttributes().contains("Badge"));
        // Creates a user through the orchestration engine with Badge set, to show the new column
        // takes values; the result is the new user's key as a string.
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.setParameter(new HashMap<String, Serializable>(Map.of("User Login", "BADGED", "Last Name", "Holder",
            "act_key", 1L, "Badge", "B-7")));
        String userKey = (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
        assertEquals("B-7", ServerFixture.usr(userKey).get("USR_UDF_BADGE"));

        AttributeDefinition badge = config.getAttribute(USER, "Badge");
        // Raising the size from 40 to 60 must widen the database column and the SDC length as well
        // as the definition.
        badge.setMaxSize(60);
        badge.setDescription("Badge number");
        config.updateAttribute(USER, badge);
        assertEquals("60", column());
        assertEquals("60", query("SELECT SDC_SQL_LENGTH FROM SDC WHERE SDC_LABEL = 'Badge'"));
        assertEquals(Integer.valueOf(60), config.getAttribute(USER, "Badge").getMaxSize());
        assertEquals("Badge number", config.getAttribute(USER, "Badge").getDescription());

        config.deleteAttribute(USER, "Badge");
        // Both queries return "" once the column and the SDC row are gone, so their concatenation
        // is empty.
        assertEquals("", column() + query("SELECT SDC_KEY FROM SDC WHERE SDC_LABEL = 'Badge'"));
        assertThrows(NoSuchAttributeException.class, () -> config.getAttribute(USER, "Badge"));
        assertFalse(config.getCategory(USER, "Basic User Information").getAttributes().contains("Badge"));
        // The filter also takes any reason starting with DELETE; the expected three entries are
        // Badge's create, modify and delete, in key order.
        assertEquals("CREATE_ATTRIBUTE MODIFY_ATTRIBUTE DELETE_ATTRIBUTE",
            query("SELECT CFA_REASON FROM CONFIG_AUDIT WHERE CFA_XML LIKE '%Badge%' OR CFA_REASON LIKE 'DELETE%' ORDER BY CFA_KEY"));
    }

    @Test
    void refusesBadChangesAndUndoesAFailedOne() throws Exception {
        ConfigManager config = Platform.getService(ConfigManager.class);
        AttributeDefinition bad = new AttributeDefinition("Bad-Name");
        bad.setType("string");
        bad.setCategory("Basic User Information");
        // A hyphen in the name fails validation with IAM-3020004.
        assertEquals("IAM-3020004", assertThrows(AttributeValidationFailedException.class,
            () -> config.addAttribute(USER, bad)).getErrorCode());
        AttributeDefinition twice = new AttributeDefinition("Floor");
        twice.setType("string");
        twice.setCategory("Basic User Information");
        config.addAttribute(USER, twice);
        // The second add of the same Floor definition fails with IAM-3020001.
        assertEquals("IAM-3020001", assertThrows(AttributeAlreadyExistsException.class,
            () -> config.addAttribute(USER, twice)).getErrorCode());

        AttributeDefinition lov = new AttributeDefinition("Shift");
        lov.setType("string");
        lov.setCategory("Basic User Information");
        // A 300-character lookup code makes the add fail with a generic ConfigManagerException.
        lov.setPossibleValues("Lookup.Shift", Map.of("x".repeat(300), "too long a code"));
        assertThrows(ConfigManagerException.class, () -> config.addAttribute(USER, lov));
        // The failed add leaves neither an SDC row nor a USR_UDF_SHIFT column, and the attribute
        // cannot be read.
        assertEquals("", query("SELECT SDC_KEY FROM SDC WHERE SDC_LABEL = 'Shift'")
            + query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'USR_UDF_SHIFT'"));
        assertThrows(NoSuchAttributeException.class, () -> config.getAttribute(USER, "Shift"));

        ArrayList<String> email = new ArrayList<String>(List.of("Email"));
        // The simple list holds Email while the advanced list holds only User Login, so simple is
        // not a subset of advanced.
        assertEquals("IAM-3022033", assertThrows(SimpleSearchNotSubsetException.class, () -> config.setSearchAttributes(USER,
            email, new ArrayList<String>(List.of("User Login")), email)).getErrorCode());
        // Simple and advanced agree here; only usr_password among the results is refused, with
        // IAM-3022034.
        assertEquals("IAM-3022034", assertThrows(SearchResultsCanNotHaveEncryptedAttributeException.class,
            () -> config.setSearchAttributes(USER, email, email, new ArrayList<String>(List.of("Email", "usr_password")))).getErrorCode());
    }

    @Test
    void readsAttributesAndLookupCodes() throws Exception {
        try (Connection c = Platform.getOperationalDS().getConnection()) {
            // Lookup.Region, key 10, is written directly with codes N and S for the attribute
            // below to reference.
            c.createStatement().execute("INSERT INTO LKU (LKU_KEY, LKU_TYPE_STRING_KEY) VALUES (10, 'Lookup.Region')");
            c.createStatement().execute("INSERT INTO LKV (LKU_KEY, LKV_ENCODED, LKV_DECODED) VALUES (10, 'N', 'North'), (10, 'S', 'South')");
        }
        ConfigManager config = Platform.getService(ConfigManager.class);
        AttributeDefinition region = new AttributeDefinition("Region");
        region.setType("string");
        region.setCategory("Basic User Information");
        region.setDisplayType("LOV");
        // The value map is empty; the values come from the existing lookup, as the read-back
        // shows.
        region.setPossibleValues("Lookup.Region", Map.of());
        config.addAttribute(USER, region);

        assertEquals(Map.of("N", "North", "S", "South"), config.getAttribute(USER, "Region").getPossibleValues());
        assertEquals("Lookup.Region", config.getAttributes(USER).get("Region").getLookupCode());
        assertEquals("usr_login", config.getAttributes(USER).get("User Login").getBackendName());
        assertTrue(config.getSearchableAttributes(USER).containsAll(List.of("User Login", "Email")));
        // The LOV attribute Region is not searchable, while User Login and Email are.
        assertFalse(config.getSearchableAttributes(USER).contains("Region"));
        // The pattern "*Region" matches the lookup code Lookup.Region.
        assertEquals(List.of("Lookup.Region"), config.getAdminDefinedLOVCodes(USER, "*Region"));
    }

    @Test
    void addsUpdatesAndDeletesCategories() {
        ConfigManager config = Platform.getService(ConfigManager.class);
        config.addCategory(USER, new CategoryDefinition("Work"));
        // Temporary exists only to be deleted; afterwards getCategory returns null for it.
        config.addCategory(USER, new CategoryDefinition("Temporary"));
        CategoryDefinition work = new CategoryDefinition("Work");
        work.addAttribute("Middle Name");
        // Updating Work with Middle Name also moves that attribute's category to Work.
        config.updateCategory(USER, work);
        config.deleteCategory(USER, "Temporary");

        assertEquals(List.of("Middle Name"), config.getCategory(USER, "Work").getAttributes());
        assertEquals("Work", config.getAttribute(USER, "Middle Name").getCategory());
        // Categories come back in order: Basic User Information, then Work.
        assertEquals(List.of("Basic User Information", "Work"), new ArrayList<String>(config.getCategories(USER).keySet()));
        assertEquals(null, config.getCategory(USER, "Temporary"));
    }

    @Test
    void addsDerivedAttributes() {
        ConfigManager config = Platform.getService(ConfigManager.class);
        // Display Name is derived from First Name and Last Name in that order, and both reads keep
        // the order.
        config.addDerivedAttributes(USER, new HashMap<String, List<String>>(Map.of("Display Name", List.of("First Name", "Last Name"))));
        assertEquals(List.of("First Name", "Last Name"), config.getDerivedAttribute(USER, "Display Name"));
        assertEquals(Map.of("Display Name", List.of("First Name", "Last Name")), config.getDerivedAttributes(USER));
    }

    @Test
    void setsTheSearchForms() {
        ConfigManager config = Platform.getService(ConfigManager.class);
        // The arguments are simple, advanced and results in that order; Email in simple is within
        // advanced, so this set is accepted.
        config.setSearchAttributes(USER, new ArrayList<String>(List.of("Email")), new ArrayList<String>(List.of("Email", "First Name")),
            new ArrayList<String>(List.of("Email", "User Login")));
        assertEquals(List.of("Email"), config.getSimpleSearchAttributes(USER));
        assertEquals(Set.of("Email", "First Name"), config.getAdvancedSearchAttributes(USER).keySet());
        assertEquals(List.of("Email", "User Login"), config.getSearchResultsTableAttributes(USER));
    }
}
