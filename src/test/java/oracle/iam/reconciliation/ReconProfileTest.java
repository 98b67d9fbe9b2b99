/*
 * Configures reconciliation profiles built in code through the ProfileManager, and checks the MDS
 * document and the RECON_TABLES row that configuring leaves. It then reads the profile back and
 * runs the role category transformer both ways. It also checks that removing a profile makes it
 * unreadable and that invalid profiles are refused. The server is started once for the class and
 * shared by both tests, and `profile` builds every test profile with a single Category attribute.
 */
package oracle.iam.reconciliation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.impl.config.ExtendedTargetAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reconciliation profiles configured, read, validated and removed; the role category transformer. */
class ReconProfileTest {

    /**
     * Set once in start and used by both tests.
     */
    private static ProfileManager profiles;

    @BeforeAll
    static void start() throws Exception {
        // Starts the server under this class's fixture name before the bean lookup and the tests.
        ServerFixture.start("reconprofile");
        profiles = Platform.getBean(ProfileManager.class);
    }

    @AfterAll
    static void stop() {
        // Stops the server once, after the last test of the class.
        Server.stop();
    }

    /** A profile of the type whose one attribute feeds the identity attribute. */
    static Profile profile(String name, ResourceType type, String stagingTable, String oimAttribute, String matchingRule) {
        // The single target attribute: Category, a string, staged in RA_CATEGORY with length 100.
        TargetAttribute ta = new TargetAttribute("Category", Type.String, false, false, false, new StagingField("RA_CATEGORY", Type.String, 100));
        // The identity attribute is named by the caller and typed Number, with column
        // UD_MAIL_LOGIN, whatever the resource type.
        ta.setOIMAttribute(new OIMAttribute(oimAttribute, Type.Number, "UD_MAIL_LOGIN", Type.Number));
        // The staging table may be null, and there are no action rules, so the tests below
        // exercise only the form and the matching rule.
        Profile profile = new Profile(name, type, new Form(name, stagingTable, null, null, null, null, new TargetAttribute[] { ta }),
                new ActionRules(new ActionRule[0]), null);
        // A null or blank rule is passed through as given; refusals relies on that.
        profile.setMatchingRule(matchingRule);
        profile.setConfigure(true);
        return profile;
    }

    @Test
    void configuresReadsTransformsAndRemovesAProfile() throws Exception {
        // The role profile maps Category to the identity attribute "Role Category Key".
        profiles.configure(profile("Roles", ResourceType.Role, "RA_ROLES", "Role Category Key", null));
        assertNotNull(Platform.getMDSInstance().getDocument("/db/recon/Roles.xml"));
        // Configuring must register exactly one RECON_TABLES row for the profile, with its staging
        // table RA_ROLES as the table name and the profile name as the description.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT RECON_TABLE_NAME, RECON_TABLE_DESC FROM RECON_TABLES WHERE RECON_TABLE_DESC = 'Roles'")) {
            assertTrue(rs.next());
            assertEquals("RA_ROLES Roles", rs.getString(1) + " " + rs.getString(2));
            assertFalse(rs.next());
        }

        Profile read = profiles.getProfile("Roles");
        assertEquals(ResourceType.Role, read.getResourceType());
        assertEquals("RA_ROLES", read.getForm().getStagingTableName());
        ExtendedTargetAttribute category = (ExtendedTargetAttribute) read.getForm().getTargetAttributes()[0];
        Map<String, Serializable> params = new HashMap<String, Serializable>(Map.of("Role Category Key", 1L));
        // reverseTransform reads the key 1 under "Role Category Key" and writes the category name
        // "Default" under the target name Category.
        category.getTransformerInstance().reverseTransform(read, read.getForm(), category, params);
        assertEquals("Default", params.get("Category"));
        params.put("Category", "Other");
        // transform with Category set to "Other" leaves the map exactly as the next line shows,
        // with the key still 1 and Category still "Other".
        category.getTransformerInstance().transform(read, read.getForm(), category, params);
        assertEquals(Map.of("Role Category Key", 1L, "Category", "Other"), params);

        // After remove, reading the same name fails with ConfigException.
        profiles.remove(read);
        assertThrows(ConfigException.class, () -> profiles.getProfile("Roles"));
    }

    @Test
    void refusals() {
        // A blank name and a name that was never configured are both refused.
        assertThrows(ConfigException.class, () -> profiles.getProfile(" "));
        assertThrows(ConfigException.class, () -> profiles.getProfile("Nothing"));
        // membership and hierarchy profiles need a matching rule of their own; any profile a staging table
        Profile members = profile("Members", ResourceType.RoleUser, "RA_MEMBERS", "User Login", null);
        // A RoleUser profile without a matching rule is refused, and the next line checks that
        // nothing readable was stored.
        assertThrows(ConfigException.class, () -> profiles.configure(members));
        assertThrows(ConfigException.class, () -> profiles.getProfile("Members"));
        // The same object becomes acceptable once a rule is set, and the rule reads back
        // unchanged.
        members.setMatchingRule("RA_LOGIN = USR_LOGIN");
        profiles.configure(members);
        assertEquals("RA_LOGIN = USR_LOGIN", profiles.getProfile("Members").getMatchingRule());
        assertThrows(ConfigException.class,
                () -> profiles.configure(profile("Hierarchy", ResourceType.RoleRole, "RA_HIERARCHY", "Role Name", " ")));
        assertThrows(ConfigException.class,
                () -> profiles.configure(profile("Organizations", ResourceType.Organization, null, "Organization Name", null)));
        assertThrows(ConfigException.class, () -> profiles.getProfile("Organizations"));
    }
}
