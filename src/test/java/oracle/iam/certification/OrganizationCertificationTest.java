/*
 * Tests that certifications chosen by organization go to the right reviewers: each organization's
 * certifier, or each user's manager across organizations. Organizations are made through the
 * organization service. Membership, managers and the roles an organization offers are written
 * straight into tables. Each certification runs through UserCertificationCreationTest.create, and
 * SQL joins over the certification tables read back who reviews what. One server serves the whole
 * class, so data from one test stays for the next; every query keeps to one test by matching the
 * certification name as a prefix.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Certifications by organizations, reviewed by each organization's certifier or by the users' managers; of certifiable accounts only. */
class OrganizationCertificationTest {

    /**
     * Made once after the server starts and shared by all tests; its app, provisioned status and
     * accounts come from it.
     */
    static RiskFixture mail;

    @BeforeAll
    static void start() throws Exception {
        // Must run before any fixture call, since each of them reads or writes the running
        // server's data.
        ServerFixture.start("certorgs");
        mail = new RiskFixture();
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void eachOrganizationsCertifierReviewsIt() throws Exception {
        long cora = Long.parseLong(RoleFixture.createUser("CORA"));
        long dirk = Long.parseLong(RoleFixture.createUser("DIRK"));
        // Retail and Wholesale are top-level organizations, with Cora and Dirk as their
        // certifiers, so the business-unit-manager reviewer in create splits the work between the
        // two.
        long retail = organization("Retail", null, cora);
        long wholesale = organization("Wholesale", null, dirk);
        long nina = member("NINA", retail);
        long otto = member("OTTO", wholesale);
        // Each member gets an account in the mail application; the third certification below
        // reviews these accounts.
        mail.account(nina, "nina", mail.provisioned, "Request");
        mail.account(otto, "otto", mail.provisioned, "Request");
        String clerks = RoleFixture.createRole("Clerks");
        String buyers = RoleFixture.createRole("Buyers");
        // Ties Clerks to Retail and Buyers to Wholesale by direct insert; the role certification
        // below expects each role reviewed by its own organization's certifier.
        RiskFixture.insert("INSERT INTO ORG_AVAILABLE_ROLES (ACT_KEY, UGP_KEY) VALUES (?, ?)", retail, Long.valueOf(clerks));
        RiskFixture.insert("INSERT INTO ORG_AVAILABLE_ROLES (ACT_KEY, UGP_KEY) VALUES (?, ?)", wholesale, Long.valueOf(buyers));
        RoleFixture.roles().grantRole(clerks, new HashSet<String>(Set.of(String.valueOf(nina))));
        RoleFixture.roles().grantRole(buyers, new HashSet<String>(Set.of(String.valueOf(otto))));

        // Each certification gets a fresh configuration, since the setters change the object they
        // are called on.
        IDCConfiguration users = byOrganizations(retail, wholesale);
        users.setCertifyUsersWithNoAccounts(true);
        assertEquals("3", create("Store users", 3, users));
        // Names are matched by prefix, so the rows come only from this run; ordered by username,
        // NINA with Cora comes before OTTO with Dirk.
        assertEquals(List.of(cora + " NINA", dirk + " OTTO"), RoleFixture.rows("SELECT c.CERTIFIER_ID, u.USERNAME FROM CERT_CERTS c"
            + " JOIN CERTD_USER d ON d.CERT_ID = c.ID JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'Store users%' ORDER BY u.USERNAME"));

        IDCConfiguration roles = byOrganizations(retail, wholesale);
        roles.setCertifyRoleMembers(true);
        assertEquals("3", create("Store roles", 12, roles));
        // Ordered by role name, so Buyers with Dirk comes first even though Retail was made first.
        assertEquals(List.of(dirk + " Buyers OTTO", cora + " Clerks NINA"), RoleFixture.rows("SELECT c.CERTIFIER_ID, r.ROLENAME, u.USERNAME FROM CERT_CERTS c"
            + " JOIN CERTD_ROLE d ON d.CERT_ID = c.ID JOIN CERTS_ROLE r ON r.ID = d.ROLE_ID JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = a.USER_ID WHERE c.NAME LIKE 'Store roles%' ORDER BY r.ROLENAME"));

        IDCConfiguration accounts = byOrganizations(retail, wholesale);
        // Only the mail application is selected; with accounts that have no attributes included,
        // nina and otto each appear once, under their organization's certifier.
        accounts.setSelectedAppInstanceIds(List.of(mail.app));
        accounts.setCertifyAccountsWithNoAttributes(true);
        assertEquals("3", create("Store mail", 16, accounts));
        assertEquals(List.of(cora + " nina", dirk + " otto"), RoleFixture.rows("SELECT c.CERTIFIER_ID, a.ACCOUNT_NAME FROM CERT_CERTS c"
            + " JOIN CERTD_USER_ACCT u ON u.CERT_ID = c.ID JOIN CERTS_ACCOUNT a ON a.ID = u.ACCOUNT_ID WHERE c.NAME LIKE 'Store mail%' ORDER BY a.ACCOUNT_NAME"));
    }

    @Test
    void certifiesAnOrganizationWithItsChildren() throws Exception {
        long vera = Long.parseLong(RoleFixture.createUser("VERA"));
        // None of the three organizations has a certifier; Vera is passed as the reviewer in the
        // create call instead.
        long north = organization("North", null, null);
        long harbor = organization("Harbor", north, null);
        long dock = organization("Dock", harbor, null);
        member("PIA", north);
        member("QUIN", harbor);
        member("RUTH", dock);

        IDCConfiguration config = byOrganizations(north);
        config.setHierarchical(true);
        // Depth 1 reaches one level below North: Harbor's QUIN is included, Dock's RUTH is not.
        config.setHierarchyDepth(1);
        config.setCertifyUsersWithNoAccounts(true);
        assertEquals("3", UserCertificationCreationTest.create("North users", 3, vera, config));
        // North and its children, not its grandchildren
        assertEquals(List.of(vera + " PIA", vera + " QUIN"), RoleFixture.rows("SELECT c.CERTIFIER_ID, u.USERNAME FROM CERT_CERTS c"
            + " JOIN CERTD_USER d ON d.CERT_ID = c.ID JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'North users%' ORDER BY u.USERNAME"));
    }

    @Test
    void eachManagerGetsOneCertification() throws Exception {
        long mona = Long.parseLong(RoleFixture.createUser("MONA"));
        long ned = Long.parseLong(RoleFixture.createUser("NED"));
        long east = organization("East", null, null);
        long west = organization("West", null, null);
        // Mona manages a user of each organization, Ned one of West
        long[] staff = { member("SAM", east), member("TOM", west), member("UMA", west) };
        // Parallel to staff by index: SAM and TOM go to Mona, UMA to Ned.
        long[] managers = { mona, mona, ned };
        for (int i = 0; i < staff.length; i++) {
            // The manager link is written straight into USR; the manager reviewer type reads it.
            RiskFixture.insert("UPDATE USR SET USR_MANAGER_KEY = ? WHERE USR_KEY = ?", managers[i], staff[i]);
            // Account names follow the index (mail0, mail1, mail2), so the account check below can
            // group them per manager.
            mail.account(staff[i], "mail" + i, mail.provisioned, "Request");
        }

        IDCConfiguration users = byOrganizations(east, west);
        users.setCertifyUsersWithNoAccounts(true);
        assertEquals("3", UserCertificationCreationTest.create("Staff users", 3, CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER, users));
        // LISTAGG folds each certification's users into one row, so two rows mean two
        // certifications. Mona's single row holds SAM from East and TOM from West, so
        // organizations do not split a manager's certification.
        assertEquals(List.of(mona + " SAM TOM", ned + " UMA"), RoleFixture.rows("SELECT c.CERTIFIER_ID, LISTAGG(u.USERNAME, ' ') WITHIN GROUP (ORDER BY"
            + " u.USERNAME) FROM CERT_CERTS c JOIN CERTD_USER d ON d.CERT_ID = c.ID JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'Staff users%'"
            + " GROUP BY c.ID, c.CERTIFIER_ID ORDER BY c.CERTIFIER_ID"));

        IDCConfiguration accounts = byOrganizations(east, west);
        accounts.setSelectedAppInstanceIds(List.of(mail.app));
        accounts.setCertifyAccountsWithNoAttributes(true);
        assertEquals("3", UserCertificationCreationTest.create("Staff mail", 16, CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER, accounts));
        // Same grouping for accounts: Mona's certification holds mail0 and mail1, Ned's holds
        // mail2.
        assertEquals(List.of(mona + " mail0 mail1", ned + " mail2"), RoleFixture.rows("SELECT c.CERTIFIER_ID, LISTAGG(a.ACCOUNT_NAME, ' ') WITHIN GROUP"
            + " (ORDER BY a.ACCOUNT_NAME) FROM CERT_CERTS c JOIN CERTD_USER_ACCT u ON u.CERT_ID = c.ID JOIN CERTS_ACCOUNT a ON a.ID = u.ACCOUNT_ID"
            + " WHERE c.NAME LIKE 'Staff mail%' GROUP BY c.ID, c.CERTIFIER_ID ORDER BY c.CERTIFIER_ID"));
    }

    @Test
    void createsUserCertificationOfCertifiableResourceTypesOnly() throws Exception {
        long faye = Long.parseLong(RoleFixture.createUser("FAYE"));
        long gil = Long.parseLong(RoleFixture.createUser("GIL"));
        String pickers = RoleFixture.createRole("Pickers");
        RoleFixture.roles().grantRole(pickers, new HashSet<String>(Set.of(String.valueOf(faye))));
        mail.account(faye, "faye", mail.provisioned, "Request");

        IDCConfiguration config = new IDCConfiguration();
        // Only Faye is selected; Gil is the reviewer and holds no access himself.
        config.setSelectedUserIds(List.of(faye));
        config.setCertifyOnlyAccountsFromCertifiableResourceTypes(true);
        assertEquals("3", UserCertificationCreationTest.create("Pickers review", 3, gil, config));
        // The query joins only the role assignments, so it checks that Faye's Pickers membership
        // is in Gil's certification with Faye as the user.
        assertEquals(List.of(gil + " FAYE Pickers"), RoleFixture.rows("SELECT c.CERTIFIER_ID, u.USERNAME, r.ROLENAME FROM CERT_CERTS c"
            + " JOIN CERTD_USER d ON d.CERT_ID = c.ID JOIN CERTS_USER u ON u.ID = d.USER_ID JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID"
            + " JOIN CERTS_ROLE r ON r.ID = a.ROLE_ID WHERE c.NAME LIKE 'Pickers%'"));
        // Exactly one task is made for the certification; the status value is taken as it stands.
        assertEquals(List.of("1"), RoleFixture.rows("SELECT t.STATUS FROM CERT_TASK_INFO t JOIN CERT_CERTS c ON c.ID = t.CERT_ID WHERE c.NAME LIKE 'Pickers%'"));
    }

    /** A new organization under the parent (Top when null) whose certifier is the user (none when null), set through the organization service; its key. */
    static long organization(String name, Long parent, Long certifier) throws Exception {
        OrganizationManager orgs = Platform.getService(OrganizationManager.class);
        // The key is null because the service assigns it on create.
        Organization org = new Organization((String) null);
        org.setAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), name);
        if (parent != null) {
            org.setAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(), parent);
        }
        // The certifier is not set here; it is set by a second call, a modify on the new key.
        String key = orgs.create(org);
        if (certifier != null) {
            Organization change = new Organization(key);
            change.setAttribute(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId(), certifier);
            orgs.modify(change);
        }
        // The service returns the key as a string, and the tests compare longs.
        return Long.parseLong(key);
    }

    /** A new user of the organization; its key. */
    static long member(String login, long organization) throws Exception {
        // The user starts outside the organization. ACT_KEY is then written directly in USR, which
        // places the user in the organization.
        long key = Long.parseLong(RoleFixture.createUser(login));
        RiskFixture.insert("UPDATE USR SET ACT_KEY = ? WHERE USR_KEY = ?", organization, key);
        return key;
    }

    static IDCConfiguration byOrganizations(Long... organizations) {
        IDCConfiguration config = new IDCConfiguration();
        // List.of throws a NullPointerException on a null element, so every organization key
        // passed must be set.
        config.setSelectedOrganizationIds(List.of(organizations));
        return config;
    }

    /** Runs a definition of the type whose reviewer is each organization's certifier; the run's status. */
    static String create(String name, int type, IDCConfiguration config) throws Exception {
        // Fixes the reviewer type, so the organizations' certifiers decide who gets each
        // certification rather than a single user.
        return UserCertificationCreationTest.create(name, type, CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER, config);
    }
}
