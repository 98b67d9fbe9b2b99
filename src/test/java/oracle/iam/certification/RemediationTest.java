/*
 * Tests what completing a certification does to the access it covers. Each test builds users,
 * roles and Mail accounts, then creates a certification through
 * UserCertificationCreationTest.create. It finds the certification's id, task and line items by
 * SQL and records decisions through CertificationService. After completing the task it polls the
 * database, because revokes are carried out after completion returns. With automatic
 * deprovisioning on, revoked roles, accounts, entitlements and users are removed or disabled, and
 * the decisions become the last ones. Without it, or with nothing revoked, no remediation is
 * requested.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A completed certification with automatic deprovisioning on carries out its revokes and keeps its decisions as the last ones. */
class RemediationTest {

    /**
     * Shared by all tests once made; the account status checks rely on its Mail accounts.
     */
    private static RiskFixture mail;
    /**
     * SYSADMIN's user key, used as reviewer in every certification these tests create.
     */
    private static long admin;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certremediate");
        // The services are called as SYSADMIN; no test signs in as anyone else.
        Platform.signIn("SYSADMIN");
        mail = new RiskFixture();
        // Gives the Mail object a 'Revoked' status, the status Bob's account is expected to reach
        // once revoked.
        RiskFixture.insert("INSERT INTO OST (OBJ_KEY, OST_STATUS) SELECT OBJ_KEY, 'Revoked' FROM OBJ WHERE OBJ_NAME = 'Mail'");
        // Looked up by login because the key is assigned at setup.
        admin = Long.parseLong(RoleFixture.rows("SELECT USR_KEY FROM USR WHERE USR_LOGIN = 'SYSADMIN'").get(0));
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void completingAUserCertificationRevokesWhatItsReviewerRevoked() throws Exception {
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        String tellers = RoleFixture.createRole("Tellers");
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(String.valueOf(ann), String.valueOf(bob))));
        long annMail = mail.account(ann, "ann", mail.provisioned, "Request");
        // Ann also holds the Admins entitlement on her account, so her item has a role, an account
        // and an entitlement grant to decide on.
        RiskFixture.grant(ann, annMail, mail.admins, "Request");
        long bobMail = mail.account(bob, "bob", mail.provisioned, "Request");
        // Deprovisioning on, so the revokes below are to be carried out on completion.
        long cert = certification("Tellers review", true, ann, bob);
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);

        // Ann keeps her mail account without Admins and loses Tellers; Bob has left
        CertificationService service = Platform.getService(CertificationService.class);
        long annItem = item("CERTD_USER", cert, ann);
        // Decision 2 revokes Ann's Tellers membership and her Admins grant in one call; the
        // assertions below show both removed.
        service.certifyUserEntitlements(cert, task, annItem, Set.of(item("CERTDS_USER_ROLE_ASGN", cert, ann)), null,
            Set.of(item("CERTD_ACCT_ENT_ASGN", cert, ann)), 2, null, "not a teller");
        // Certifies what is still undecided in Ann's item, which leaves her account with decision
        // 1 in the last decisions.
        service.certifyRemainingUserContent(cert, task, List.of(annItem), "keeps mail");
        // Revoking Bob's whole item reaches all he holds: his Tellers membership and his account
        // both end up revoked, and he ends up Disabled.
        service.certifyUsers(cert, task, List.of(item("CERTD_USER", cert, bob)), 2, "left");
        service.completeCertificationTask(cert, task, null);
        // Waits up to 400 × 50 ms = 20 s for REMEDIATION_STATUS to become 'Requested'. The loop
        // stops early once it does, and if it never does the assertions below fail.
        for (int i = 0; i < 400 && RoleFixture.rows("SELECT 1 FROM CERT_CERTS WHERE ID = ? AND REMEDIATION_STATUS = 'Requested'", cert).isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", tellers));
        // Ordered by account key: Ann's account stays Provisioned and Bob's becomes Revoked.
        assertEquals(List.of("Provisioned", "Revoked"), RoleFixture.rows("SELECT s.OST_STATUS FROM OIU i JOIN OST s ON s.OST_KEY = i.OST_KEY"
            + " WHERE i.OIU_KEY IN (?, ?) ORDER BY i.OIU_KEY", annMail, bobMail));
        // The Admins grant was Ann's only entitlement assignment, so none is left.
        assertEquals(List.of(), RoleFixture.rows("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE USR_KEY = ?", ann));
        assertEquals(List.of("ANN Active", "BOB Disabled"), RoleFixture.rows("SELECT USR_LOGIN, USR_STATUS FROM USR WHERE USR_KEY IN (?, ?) ORDER BY USR_KEY", ann, bob));
        // the last decisions, as risk reads them
        List<LastCertDecision> last = Platform.getService(CertificationServiceInternal.class).findLastCertificationDecisionsForUsers(List.of(ann, bob));
        // Sorted strings make the check independent of row order. Five decisions come out: per
        // user the Tellers role and the account, plus Ann's Admins entitlement. Only Ann's
        // account, certified as the rest of her content, carries 1.
        assertEquals(List.of(ann + " " + tellers + " null null 2", ann + " null " + annMail + " " + mail.admins + " 2", ann + " null " + annMail + " null 1",
            bob + " " + tellers + " null null 2", bob + " null " + bobMail + " null 2"), last.stream().map(d -> d.getUserId() + " " + d.getRoleId() + " "
                + d.getAccountId() + " " + d.getAttributeValueId() + " " + d.getDecision()).sorted().toList());
    }

    @Test
    void completingARoleCertificationRevokesTheRevokedMembership() throws Exception {
        long dave = Long.parseLong(RoleFixture.createUser("DAVE"));
        long erin = Long.parseLong(RoleFixture.createUser("ERIN"));
        String clerks = RoleFixture.createRole("Clerks");
        RoleFixture.roles().grantRole(clerks, new HashSet<String>(Set.of(String.valueOf(dave), String.valueOf(erin))));
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedRoleIds(List.of(Long.valueOf(clerks)));
        config.setCertifyRoleMembers(true);
        config.setAutomaticDeprovisioningEnabled(true);
        // Type 12 with selected roles and role members is the role certification here, reviewed by
        // SYSADMIN.
        assertEquals("3", UserCertificationCreationTest.create("Clerks review", 12, admin, config));
        long cert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Clerks%'").get(0));
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        // The role's line item, which every role-level call below needs.
        long role = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", cert).get(0));

        // Dave is no clerk; Erin is
        CertificationService service = Platform.getService(CertificationService.class);
        // Revokes only Dave's membership. The remaining-content call then certifies Erin's, and
        // the role itself is certified.
        service.updateSelectedRoleMemberStatus(cert, task, role, Set.of(item("CERTDS_USER_ROLE_ASGN", cert, dave)), 2, null, "no clerk");
        service.certifyRemainingRoleContent(cert, task, List.of(role), "the rest");
        service.certifyRoles(cert, task, List.of(role), 1, "fine");
        service.completeCertificationTask(cert, task, null);
        // The same 20 s poll as in the user test, waiting for remediation to be requested.
        for (int i = 0; i < 400 && RoleFixture.rows("SELECT 1 FROM CERT_CERTS WHERE ID = ? AND REMEDIATION_STATUS = 'Requested'", cert).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of(String.valueOf(erin)), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", clerks));
    }

    @Test
    void noRevokesWithoutDecisionsOrWithoutAutomaticDeprovisioning() throws Exception {
        long carl = Long.parseLong(RoleFixture.createUser("CARL"));
        String auditors = RoleFixture.createRole("Auditors");
        RoleFixture.roles().grantRole(auditors, new HashSet<String>(Set.of(String.valueOf(carl))));
        // Deprovisioning is off for this certification.
        long cert = certification("Auditors review", false, carl);
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        CertificationService service = Platform.getService(CertificationService.class);
        // Completing before any decision fails, and the task stays open for the steps below.
        assertThrows(NotYetCompletedException.class, () -> service.completeCertificationTask(cert, task, null));
        service.certifyUsers(cert, task, List.of(item("CERTD_USER", cert, carl)), 2, "left");
        service.completeCertificationTask(cert, task, null);
        // Waits for Carl's last decision to be recorded, which shows completion has been
        // processed.
        for (int i = 0; i < 400 && RoleFixture.rows("SELECT 1 FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ?", carl).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // A further half second passes before checking that nothing was revoked, so a late revoke
        // would still be seen.
        Thread.sleep(500);
        assertEquals(List.of(String.valueOf(carl)), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", auditors));
        assertEquals(List.of("Active"), RoleFixture.rows("SELECT USR_STATUS FROM USR WHERE USR_KEY = ?", carl));
        // The certification has a state, but its remediation status stays null because
        // deprovisioning was off.
        assertEquals(List.of("40 null"), RoleFixture.rows("SELECT STATE, REMEDIATION_STATUS FROM CERT_CERTS WHERE ID = ?", cert));
    }

    @Test
    void aRoleCertificationWithNothingRevokedRequestsNoRemediation() throws Exception {
        long gail = Long.parseLong(RoleFixture.createUser("GAIL"));
        String wardens = RoleFixture.createRole("Wardens");
        RoleFixture.roles().grantRole(wardens, new HashSet<String>(Set.of(String.valueOf(gail))));
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedRoleIds(List.of(Long.valueOf(wardens)));
        // Only role policies are certified, and no decision is made before the revokes are
        // processed.
        config.setCertifyRolePolicies(true);
        config.setAutomaticDeprovisioningEnabled(true);
        assertEquals("3", UserCertificationCreationTest.create("Wardens review", 12, admin, config));
        long cert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Wardens%'").get(0));
        // Called directly rather than through completion. With nothing revoked, the status check
        // below finds no remediation requested.
        Platform.getService(CertificationServiceInternal.class).processCertificationRevokes(cert);
        assertEquals(List.of("null"), RoleFixture.rows("SELECT REMEDIATION_STATUS FROM CERT_CERTS WHERE ID = ?", cert));
    }

    /** A user certification of the users by SYSADMIN, created through the scheduler; its id. */
    private static long certification(String name, boolean deprovisioning, Long... users) throws Exception {
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(users));
        // Includes accounts without attributes and users without accounts, so every selected user
        // gets a line item.
        config.setCertifyAccountsWithNoAttributes(true);
        config.setCertifyUsersWithNoAccounts(true);
        config.setAutomaticDeprovisioningEnabled(deprovisioning);
        assertEquals("3", UserCertificationCreationTest.create(name, 3, admin, config));
        // Matches by name prefix and takes the first row; an empty result throws.
        return Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE ?", name + "%").get(0));
    }

    /** The user's line item (or detail) in the decision table. */
    private static long item(String table, long cert, long user) throws Exception {
        // The table name is concatenated in, so the caller picks which decision table to read; the
        // user is matched by the IAM key held in CERTS_USER. Only the first row is used, and
        // having no row throws.
        return Long.parseLong(RoleFixture.rows("SELECT d.ENTITY_ID FROM " + table + " d JOIN CERTS_USER u ON u.ID = d.USER_ID"
            + " WHERE d.CERT_ID = ? AND u.IAM_USER_ID = ?", cert, user).get(0));
    }
}
