/*
 * Exercises three role components outside the role service. It adds a lookup row so that the
 * attribute mapping includes the role name code, then checks the column-to-name mapping and its
 * inverse. It grants and revokes a role through RoleManagerProviderImpl and reads the answers
 * back. Finally it sets a membership rule and checks that its cache entry exists, then runs
 * RoleManagementPostImportForDM on an export document holding a UGP form and checks that the entry
 * has been removed. All three parts share the one server started for the class.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.thortech.xl.ddm.engine.repository.SchemaInstance;

import oracle.iam.identity.rolemgmt.impl.RoleEntityAttributeMappingImpl;
import oracle.iam.identity.rolemgmt.impl.RoleManagementPostImportForDM;
import oracle.iam.identity.rolemgmt.impl.RoleManagerProviderImpl;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The role attribute mapping, the authorization provider and the import hook. */
class RoleHooksTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolehooks");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void mapsAttributesAnswersTheAuthorizationServiceAndRefreshesAfterImport() throws Exception {
        try (Connection c = Platform.getOperationalDS().getConnection()) {
            // Adds the lookup row that maps the code 'Groups.Group Name' to the column ugp_name,
            // which the mapping on the next line needs for the role name.
            c.createStatement().executeUpdate("INSERT INTO LKU (LKU_TYPE_STRING_KEY, LKU_TYPE, LKU_GROUP, LKU_FIELD)"
                + " VALUES ('Groups.Group Name', 'f', 'Groups', 'ugp_name')");
        }
        Map<String, String> codes = new RoleEntityAttributeMappingImpl().map_columnCode_to_entityName();
        assertEquals("Role Name", codes.get("Groups.Group Name"));
        // The description maps from its column name, a code that the inserted lookup row does not
        // provide.
        assertEquals("Role Description", codes.get("UGP_DESCRIPTION"));
        // The inverse mapping goes from the attribute name back to the lookup code.
        assertEquals("Groups.Group Name", new RoleEntityAttributeMappingImpl().map_entityName_to_columnCode().get("Role Name"));

        String pilots = RoleFixture.createRole("Pilots");
        String amy = RoleFixture.createUser("AMY");
        // Each provider call takes the user first and the role second, and reports success as a
        // boolean.
        RoleManagerProviderImpl provider = new RoleManagerProviderImpl();
        assertTrue(provider.grantRole(amy, pilots));
        assertTrue(provider.isRoleGrantedToUser(amy, pilots));
        // The provider returns role keys as plain strings, not Role objects.
        assertEquals(List.of(pilots), provider.getUserMemberships(amy, false));
        assertTrue(provider.revokeRole(amy, pilots));
        assertFalse(provider.isRoleGrantedToUser(amy, pilots));

        RoleFixture.roles().setUserMembershipRule(pilots, new SearchRule("Last Name", "Flyer", SearchCriteria.Operator.EQUAL));
        ServerFixture.createUser("ACE", "Flyer", 1L);
        // The cache key is this prefix followed by the role's key.
        String cached = "$AutorolesEngine$.AutoRoleAssignmentRules" + pilots;
        // By this point, after the rule is set and a matching user is created, the rule is in the
        // cache under that key.
        assertNotNull(Cache.getInstance().getFromCache(cached));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A minimal export holding one Form named UGP with the subtype 'Role and Orgs UDF'.
        Document export = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<xl-ddm-data><Form name='UGP' subtype='Role and Orgs UDF'/></xl-ddm-data>")));
        new RoleManagementPostImportForDM().postImport(
            List.of(new SchemaInstance((Element) export.getElementsByTagName("Form").item(0))), null, export);
        // The import hook has removed the cached rule.
        assertNull(Cache.getInstance().getFromCache(cached));
    }
}
