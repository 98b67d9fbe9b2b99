/*
 * Tests the two hooks of the configuration export and import, working on XML built inline and
 * parsed with DocumentBuilderFactory. UserTransformer rewrites an exported document in place; its
 * USR form is then fed to UserManagementPostImportForDm together with a User entity definition,
 * and ConfigManager is asked what the import added. The second test feeds a form of another entity
 * with the shipped User definition and checks that nothing was added to User.
 */
package oracle.iam.configservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.thortech.xl.ddm.engine.repository.SchemaInstance;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.impl.UserManagementPostImportForDm;
import oracle.iam.configservice.impl.UserTransformer;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The export hook adds the User definition to an export; the import hook adds what an import brings. */
class ConfigHooksTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("hooks");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getElementsByTagNameNS("*", ...) in the export check find
        // entity-type inside the entity namespace.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    void exportsTheUserDefinitionAndImportsNewAttributesCategoriesAndSearchLists() throws Exception {
        // Three UserDefinedFields forms go in: USR with one field, Cost, and empty TSK and ACT
        // forms.
        Document export = parse("<xl-ddm-data><Form name='USR' subtype='UserDefinedFields'><FormField name='USR_UDF_COST'>"
            + "<SDC_LABEL>Cost</SDC_LABEL><SDC_VARIANT_TYPE>String</SDC_VARIANT_TYPE><SDC_SQL_LENGTH>20</SDC_SQL_LENGTH>"
            + "<SDC_ENCRYPTED>0</SDC_ENCRYPTED><SDC_DEFAULT>0</SDC_DEFAULT></FormField></Form>"
            + "<Form name='TSK' subtype='UserDefinedFields'/><Form name='ACT' subtype='UserDefinedFields'/></xl-ddm-data>");
        new UserTransformer().transform(export);
        Element usr = (Element) export.getElementsByTagName("Form").item(0);
        // After the transform USR's subtype is "User UDF", the next form carries "Role and Orgs
        // UDF", and only two forms remain, so the TSK form is dropped.
        assertEquals("User UDF Role and Orgs UDF 2", usr.getAttribute("subtype") + " "
            + ((Element) export.getElementsByTagName("Form").item(1)).getAttribute("subtype") + " "
            + export.getElementsByTagName("Form").getLength());
        Element userXml = (Element) export.getElementsByTagName("UserXml").item(0);
        // The User definition is added as a UserXml element whose MDS path and file join to
        // "/User.xml".
        assertEquals("/User.xml", userXml.getAttribute("mds-path") + userXml.getAttribute("mds-file"));
        assertEquals("User", userXml.getElementsByTagNameNS("*", "entity-type").item(0).getTextContent());

        // The imported User definition puts Cost in category Finance and lists it in category
        // order, simple and advanced search and the search results.
        Document source = parse("<entity-definition xmlns='http://www.oracle.com/schema/oim/entity'>"
            + "<entity-type>User</entity-type><attribute name='Cost' column='usr_udf_cost' type='string' category='Finance'/>"
            + "<attachment category='categories' name='Finance' value='Finance'/>"
            + "<attachment category='categoriesOrder' name='1' value='Finance'/>"
            + "<attachment category='categories.Finance' name='1' value='Cost'/>"
            + "<attachment category='simpleSearch.attributes' name='Cost' value=''/>"
            + "<attachment category='advancedSearch.attributes' name='Cost' value=''/>"
            + "<attachment category='advancedSearch.results' name='1' value='Cost'/></entity-definition>");
        // The form handed to the import is the USR element already rewritten by the transform; the
        // second argument is null.
        new UserManagementPostImportForDm().postImport(List.of(new SchemaInstance(usr)), null, source);
        ConfigManager config = Platform.getService(ConfigManager.class);
        assertEquals("Finance usr_udf_cost", config.getAttribute(Constants.Entity.USER, "Cost").getCategory() + " "
            + config.getAttribute(Constants.Entity.USER, "Cost").getBackendName());
        assertEquals(List.of("Cost"), config.getCategory(Constants.Entity.USER, "Finance").getAttributes());
        // Cost is added to simple search while User Login stays.
        assertTrue(config.getSimpleSearchAttributes(Constants.Entity.USER).containsAll(List.of("User Login", "Cost")));
        assertTrue(config.getAdvancedSearchAttributes(Constants.Entity.USER).containsKey("Cost"));
        // Cost is appended after the three search result columns already present.
        assertEquals(List.of("User Login", "First Name", "Last Name", "Cost"),
            config.getSearchResultsTableAttributes(Constants.Entity.USER));
    }

    @Test
    void importsNoFieldsOfAnotherEntitysForm() throws Exception {
        Document export = parse("<xl-ddm-data><Form name='ACT' subtype='Role and Orgs UDF'><FormField name='ACT_UDF_BUDGET'>"
            + "<SDC_LABEL>Budget</SDC_LABEL><SDC_VARIANT_TYPE>String</SDC_VARIANT_TYPE><SDC_SQL_LENGTH>20</SDC_SQL_LENGTH>"
            + "<SDC_ENCRYPTED>0</SDC_ENCRYPTED><SDC_DEFAULT>0</SDC_DEFAULT></FormField></Form></xl-ddm-data>");
        // the export's User definition is the one this system ships
        Document source = parse(new String(ConfigHooksTest.class.getResourceAsStream("/metadata/User.xml").readAllBytes(), "UTF-8"));
        new UserManagementPostImportForDm().postImport(List.of(new SchemaInstance((Element) export.getElementsByTagName("Form").item(0))),
            null, source);
        // The ACT form's field Budget must not become a User attribute.
        assertFalse(Platform.getService(ConfigManager.class).getAttributes(Constants.Entity.USER).containsKey("Budget"));
    }
}
