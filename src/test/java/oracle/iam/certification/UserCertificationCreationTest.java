/*
 * Starts a server once for the class, signed in as SYSADMIN, builds users, roles, accounts and
 * organizations through the fixtures, then runs certification creation and checks the rows it
 * wrote with SQL. Both tests go through create, which saves a definition, makes a scheduled job
 * for it, fires the job at once and polls the job history until a run finishes. The user test
 * makes two certifications and the role test two more, each found again by a prefix of
 * CERT_CERTS.NAME, so names must stay distinct across tests sharing the one server. Expected rows
 * are the selected columns joined by single spaces.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The creation task makes user certifications of two selected users (the reviewer's own items go to the alternate reviewer) and of an organization's users, and role certifications of a selected role and of an organization's roles. */
class UserCertificationCreationTest {

    @BeforeAll
    static void start() throws Exception {
        // One server instance, named for this class, serves every test here and is stopped once in
        // stop.
        ServerFixture.start("certcreate");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsUserCertificationsThroughTheScheduler() throws Exception {
        RiskFixture mail = new RiskFixture();
        // createUser returns the new user's key as a string; it is parsed to long because the
        // configuration and the certifier columns take numbers.
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        long carl = Long.parseLong(RoleFixture.createUser("CARL"));
        String tellers = RoleFixture.createRole("Tellers");
        // Only Ann and Bob join Tellers; Carl stays outside it and serves only as the alternate
        // reviewer.
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(String.valueOf(ann), String.valueOf(bob))));
        // Ann's Mail account receives the Admins grant while Bob's account at the next line
        // receives none, so the entitlement query below finds one row, Ann's.
        RiskFixture.grant(ann, mail.account(ann, "ann", mail.provisioned, "Request"), mail.admins, "Request");
        mail.account(bob, "bob", mail.provisioned, "Request");

        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(ann, bob));
        // With self-certification disallowed and Carl as alternate, Bob, who is both main reviewer
        // and a selected user, cannot review his own line item.
        config.setDisallowSelfCertification(true);
        config.setAlternateCertifierId(carl);
        config.setEntitlementOption(1);
        assertEquals("3", create("Tellers review", 3, bob, config));

        // Bob reviews Ann; Bob's own items go to the alternate reviewer Carl
        String byReviewer = "SELECT c.CERTIFIER_ID, u.USERNAME, r.ROLENAME FROM CERT_CERTS c JOIN CERTD_USER d ON d.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = d.USER_ID JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID AND a.USER_ID = d.USER_ID"
            + " JOIN CERTS_ROLE r ON r.ID = a.ROLE_ID WHERE c.NAME LIKE 'Tellers%' ORDER BY c.CERTIFIER_ID";
        // The two rows show the split: Bob's certification holds Ann, Carl's holds Bob, each with
        // the Tellers assignment.
        assertEquals(List.of(bob + " ANN Tellers", carl + " BOB Tellers"), RoleFixture.rows(byReviewer));
        // The query has no name filter; it relies on the Tellers certification being the only one
        // holding account rows at this point.
        assertEquals(List.of(bob + " ann Admins"), RoleFixture.rows("SELECT c.CERTIFIER_ID, a.ACCOUNT_NAME, e.ATTRIBUTE_VALUE FROM CERT_CERTS c"
            + " JOIN CERTD_USER_ACCT d ON d.CERT_ID = c.ID JOIN CERTS_ACCOUNT a ON a.ID = d.ACCOUNT_ID JOIN CERTS_ACCT_ENT_ASGN e ON e.ACCOUNT_ID = a.ID"));
        // Bob's task is read from CERT_TASK_INFO by reviewer key, and its workflow task payload
        // must name him by login.
        List<String> tasks = RoleFixture.rows("SELECT t.TASK_UID FROM CERT_TASK_INFO t WHERE t.REVIEWER_ID = ?", bob);
        List<WorkflowService.Task> started = Platform.getService(WorkflowService.class).getTasks(tasks.get(0));
        assertTrue(started.get(0).payload.contains("<reviewer>BOB</reviewer>"));
        // Only actions with a positive actor are read: one per certification, recipient Carl
        // first, then Bob, in event order.
        assertEquals(List.of(carl + " 1", bob + " 1"), RoleFixture.rows("SELECT RECIPIENT_ID, ACTION FROM CERT_ACTION_HISTORY WHERE ACTOR_ID > 0 ORDER BY EVENT_ID"));

        // by organization: the users of Sales
        long sales = RiskFixture.insert("INSERT INTO ACT (ACT_NAME) VALUES ('Sales')");
        // Places Carl in Sales; he is the only user there, and no account was made for him.
        RiskFixture.insert("UPDATE USR SET ACT_KEY = ? WHERE USR_KEY = ?", sales, carl);
        IDCConfiguration bySales = new IDCConfiguration();
        bySales.setSelectedOrganizationIds(List.of(sales));
        // Carl has no account, so this selection sets the flag for certifying users with no
        // accounts.
        bySales.setCertifyUsersWithNoAccounts(true);
        assertEquals("3", create("Sales review", 3, bob, bySales));
        // No self-certification rule is set here, so Carl's line item stays with the main reviewer
        // Bob.
        assertEquals(List.of(bob + " CARL"), RoleFixture.rows("SELECT c.CERTIFIER_ID, u.USERNAME FROM CERT_CERTS c JOIN CERTD_USER d ON d.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'Sales%'"));
    }

    @Test
    void createsRoleCertificationOfSelectedRoles() throws Exception {
        long dave = Long.parseLong(RoleFixture.createUser("DAVE"));
        long erin = Long.parseLong(RoleFixture.createUser("ERIN"));
        String auditors = RoleFixture.createRole("Auditors");
        // Dave is the only member of Auditors and Erin reviews, so the role's single member row is
        // Dave.
        RoleFixture.roles().grantRole(auditors, new HashSet<String>(Set.of(String.valueOf(dave))));

        IDCConfiguration config = new IDCConfiguration();
        // The role key from createRole is a numeric string, parsed to fill the selected role list.
        config.setSelectedRoleIds(List.of(Long.valueOf(auditors)));
        config.setCertifyRoleMembers(true);
        // Type 12 creates the role certification; the CERT_TYPE column in the query below reads
        // back 12.
        assertEquals("3", create("Auditors review", 12, erin, config));

        String byRole = "SELECT c.CERTIFIER_ID, c.CERT_TYPE, r.ROLENAME, u.USERNAME FROM CERT_CERTS c"
            + " JOIN CERTD_ROLE d ON d.CERT_ID = c.ID JOIN CERTS_ROLE r ON r.ID = d.ROLE_ID JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID AND a.ROLE_ID = d.ROLE_ID"
            + " JOIN CERTS_USER u ON u.ID = a.USER_ID WHERE c.NAME LIKE 'Auditors%'";
        assertEquals(List.of(erin + " 12 Auditors DAVE"), RoleFixture.rows(byRole));
        List<String> tasks = RoleFixture.rows("SELECT t.TASK_UID FROM CERT_TASK_INFO t WHERE t.REVIEWER_ID = ?", erin);
        assertTrue(Platform.getService(WorkflowService.class).getTasks(tasks.get(0)).get(0).payload.contains("<reviewer>ERIN</reviewer>"));

        // by organization: the roles available to Audit
        long audit = RiskFixture.insert("INSERT INTO ACT (ACT_NAME) VALUES ('Audit')");
        // Makes Auditors available to Audit by linking the organization key and the role key
        // directly in ORG_AVAILABLE_ROLES.
        RiskFixture.insert("INSERT INTO ORG_AVAILABLE_ROLES (ACT_KEY, UGP_KEY) VALUES (?, ?)", audit, Long.valueOf(auditors));
        IDCConfiguration byAudit = new IDCConfiguration();
        byAudit.setSelectedOrganizationIds(List.of(audit));
        byAudit.setCertifyRoleMembers(true);
        assertEquals("3", create("Audit roles", 12, erin, byAudit));
        // The same join is reused with the name filter swapped; 'Auditors%' does not match "Audit
        // roles", so each query sees one certification.
        assertEquals(List.of(erin + " 12 Auditors DAVE"), RoleFixture.rows(byRole.replace("Auditors%", "Audit roles%")));
    }

    /** Saves a certification definition of the type and reviewer, runs its creation job through the scheduler; the run's status. */
    static String create(String name, int type, long reviewer, IDCConfiguration config) throws Exception {
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName(name);
        definition.setCertificationType(type);
        definition.setMainReviewerId(reviewer);
        definition.setIncremental(false);
        definition.setIncrementalWithPreviousStatus(false);
        definition.setConfiguration(config);
        CertificationAdministrationService admin = Platform.getService(CertificationAdministrationService.class);
        // The job created next names the definition by its name, so the definition is saved first.
        admin.saveCertificationDefinition(definition);
        Trigger trigger = new Trigger();
        trigger.setName(name);
        // Starting a day ahead (86,400,000 ms) with repeat count 0 keeps the trigger from firing
        // on its own during the test; the one run is the one triggerNow starts.
        trigger.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        trigger.setRepeatCount(0);
        admin.createCertificationJob(name, name + " job", trigger);
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        scheduler.triggerNow(name + " job");
        // Polls at most 1200 times 50 ms, about 60 seconds, while every recorded run still has
        // status "5"; allMatch is also true on an empty history, so the loop waits for the first
        // run to be recorded too.
        for (int i = 0; i < 1200 && scheduler.getHistoryOfJob(name + " job").stream().allMatch(run -> "5".equals(run.getStatus())); i++) {
            Thread.sleep(50);
        }
        // If the wait runs out, the last run's status is returned as it stands, so the caller's
        // comparison with "3" fails instead of the test hanging.
        return scheduler.getLastHistoryOfJob(name + " job").getStatus();
    }
}
