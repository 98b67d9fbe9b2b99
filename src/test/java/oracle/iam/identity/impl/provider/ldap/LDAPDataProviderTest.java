/*
 * Exercises the directory-backed data provider for the LDAPUser and LDAPRole entities through the
 * entity manager, with the server started in LDAP data-provider mode. create builds users whose
 * manager is given as a directory DN, and entry reads the raw entries back from the in-memory
 * directory to compare them with what the entity manager answers. The first test builds a
 * three-level management chain, then uses it for searches, chains, challenge answers, password
 * history, deletion and role creation. Users created in one test stay in the directory for the
 * other.
 */
package oracle.iam.identity.impl.provider.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import ldapserver.DirectoryServer;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryRetrievable;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryUpdatable;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The directory's side: its users (LDAPUser) and roles (LDAPRole) through the directory data provider,
 * with searches, management chains, challenge answers and password history.
 */
class LDAPDataProviderTest {

    private static final DataProvider.OperationMode SYNC = DataProvider.OperationMode.SYNCHRONUS;

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "LDAP");
        // The dataProviderMode setting makes the entity manager serve these entities from the
        // directory rather than the database.
        ServerFixture.start("ldapprovider", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static EntityManager em() {
        return Platform.getService(EntityManager.class);
    }

    static <T> T capability(Class<T> capability) {
        return em().getEntityCapability("LDAPUser", capability);
    }

    static Entity create(String login, String cn, String managerDn) {
        // The last name is the common name after its first space: Big Boss gives Boss, and a name
        // with no space gives the whole name, because indexOf answers -1.
        HashMap<String, Object> attrs = new HashMap<String, Object>(Map.of("User Login", login, "Common Name", cn,
            "Last Name", cn.substring(cn.indexOf(' ') + 1)));
        if (managerDn != null) {
            attrs.put("usr_manager_key", managerDn);
        }
        return em().createEntity("LDAPUser", attrs);
    }

    static Entry entry(String cn) throws Exception {
        InMemoryDirectoryServer directory = Platform.getBean(DirectoryServer.class).server();
        // Users live under ou=People and are found by common name; the lookup answers null for an
        // entry that does not exist, as the deletion check relies on.
        return directory.getEntry("cn=" + cn + ",ou=People,dc=security,dc=local");
    }

    @Test
    void keepsUsersInTheDirectory() throws Exception {
        Entity boss = create("BOSS", "Big Boss", null);
        Entity ann = create("ANN", "Ann Worker", (String) boss.getAttribute("LDAP DN"));
        Entity cy = create("CY", "Cy Intern", (String) ann.getAttribute("LDAP DN"));
        // A user's entity ID is expected to equal the entryUUID of its directory entry.
        assertEquals(boss.getID(), entry("Big Boss").getAttributeValue("entryUUID"));

        em().modifyEntity("LDAPUser", ann.getID(), new HashMap<String, Object>(Map.of("Email", "ann@example.com")));
        assertEquals("ann@example.com", entry("Ann Worker").getAttributeValue("mail"));

        List<String> found = new ArrayList<String>();
        for (Entity e : em().findEntities("LDAPUser", new SearchCriteria("User Login", "B", SearchCriteria.Operator.BEGINS_WITH),
                new HashSet<String>(Set.of("User Login")), 1, -1, null, null)) {
            found.add(e.getID() + " " + e.getAttribute("User Login"));
        }
        assertEquals(List.of(boss.getID() + " BOSS"), found);
        // The chain runs from the nearest manager upward: Cy's manager Ann first, then Boss.
        assertEquals(List.of(ann.getID(), boss.getID()), capability(UserManagementChainable.class).getManagementChainForUser(cy.getID()));

        capability(SetChallengeResponse.class).setChallengeValues(cy.getID(), Map.of("Pet?", "Rex"));
        assertEquals(Map.of("Pet?", "Rex"), capability(RetrieveChallengeResponse.class).getChallengeValuesForUser(cy.getID()).getChallengeQuesAnsMap());
        // The stored challenge attribute must not contain the answer as plain text, even though
        // retrieval returns it.
        assertFalse(entry("Cy Intern").getAttributeValue("orclUserPwdChallengeQandA").contains("Rex"));
        capability(PasswordHistoryUpdatable.class).updatePasswordHistory(cy.getID(), List.of("old1", "old2"));
        assertEquals(List.of("old1", "old2"), capability(PasswordHistoryRetrievable.class).retrievePasswordHistory(cy.getID()).getPasswordHistory());

        em().deleteEntity("LDAPUser", cy.getID(), true);
        assertNull(entry("Cy Intern"));

        Entity auditors = em().createEntity("LDAPRole", new HashMap<String, Object>(Map.of("Role Name", "Auditors")));
        // Roles are named by their common name under ou=Roles.
        assertEquals("cn=Auditors,ou=Roles,dc=security,dc=local", auditors.getAttribute("LDAP DN"));
        assertTrue(LDAPRoleHandlerUtil.doesRoleExistInLDAP(auditors.getID()));
        // Boss's ID identifies a user, not a role, so the role check is expected to answer false.
        assertFalse(LDAPRoleHandlerUtil.doesRoleExistInLDAP(boss.getID()));
    }

    @Test
    void refusals() {
        // an entry needs the common name that names it; an unknown GUID names no entry
        assertThrows(ProviderException.class, () -> em().createEntity("LDAPUser", new HashMap<String, Object>(Map.of("User Login", "NONAME"))));
        assertThrows(ProviderException.class, () -> em().findEntity("LDAPUser", "no-such-guid", new HashSet<String>(Set.of("User Login"))));
        // Locking an unknown user answers a FAILURE status rather than throwing, and the chain of
        // an unknown user is an empty list.
        assertEquals(DataProviderResult.Status.FAILURE, capability(AccountLockable.class).lock("no-such-guid", SYNC, null).getStatus());
        assertEquals(List.of(), capability(UserManagementChainable.class).getManagementChainForUser("no-such-guid"));
    }
}
