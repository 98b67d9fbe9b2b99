/*
 * Creates users, an account with an entitlement grant and an organization through fixtures. It
 * then uses UserCertificationCreationTest.create to run the creation task for certifications of
 * type 16 with HANK as certifier. Joins over the certification tables check that the first
 * certification covers only the selected user's account in the selected application instance.
 * Further checks confirm that HANK's workflow task names him as reviewer, and that selecting an
 * organization pulls in its members' accounts.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The creation task makes an application certification of a selected user's accounts in a selected application instance, and of an organization's users' accounts. */
class ApplicationCertificationCreationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certapp");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsApplicationCertificationThroughTheScheduler() throws Exception {
        RiskFixture mail = new RiskFixture();
        // The fixture returns user keys as strings; they are parsed to long for the configuration
        // lists.
        long gina = Long.parseLong(RoleFixture.createUser("GINA"));
        long hank = Long.parseLong(RoleFixture.createUser("HANK"));
        // Gina's account in the mail instance is granted the admins entitlement, and only she is
        // selected for the first run.
        RiskFixture.grant(gina, mail.account(gina, "gina", mail.provisioned, "Request"), mail.admins, "Request");

        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(gina));
        config.setSelectedAppInstanceIds(List.of(mail.app));
        // The shared helper returns the creation run's final status, expected to be "3" here.
        assertEquals("3", UserCertificationCreationTest.create("Mail review", 16, hank, config));

        // One row joins certifier, type, endpoint name, account and entitlement value, so exactly
        // one account with one entitlement was certified.
        assertEquals(List.of(hank + " 16 Mail gina Admins"), RoleFixture.rows("SELECT c.CERTIFIER_ID, c.CERT_TYPE, s.ENDPOINT_NAME, a.ACCOUNT_NAME, e.ATTRIBUTE_VALUE"
            + " FROM CERT_CERTS c JOIN CERTD_APP_INST d ON d.CERT_ID = c.ID JOIN CERTS_APP_INST s ON s.ID = d.ENDPOINT_ID"
            + " JOIN CERTD_USER_ACCT u ON u.CERT_ID = c.ID AND u.PARENT_ENTITY_ID = d.ENTITY_ID JOIN CERTS_ACCOUNT a ON a.ID = u.ACCOUNT_ID"
            + " JOIN CERTS_ACCT_ENT_ASGN e ON e.ACCOUNT_ID = a.ID"));
        // The task is found by reviewer key, and its workflow payload must name HANK as reviewer.
        List<String> tasks = RoleFixture.rows("SELECT t.TASK_UID FROM CERT_TASK_INFO t WHERE t.REVIEWER_ID = ?", hank);
        assertTrue(Platform.getService(WorkflowService.class).getTasks(tasks.get(0)).get(0).payload.contains("<reviewer>HANK</reviewer>"));

        // by organization: the accounts of the users of Ops
        long ivy = Long.parseLong(RoleFixture.createUser("IVY"));
        // IVY's account is created without any entitlement grant.
        mail.account(ivy, "ivy", mail.provisioned, "Request");
        long ops = RiskFixture.insert("INSERT INTO ACT (ACT_NAME) VALUES ('Ops')");
        // Puts IVY in Ops by writing her organization key directly into USR.
        RiskFixture.insert("UPDATE USR SET ACT_KEY = ? WHERE USR_KEY = ?", ops, ivy);
        IDCConfiguration byOps = new IDCConfiguration();
        byOps.setSelectedOrganizationIds(List.of(ops));
        byOps.setSelectedAppInstanceIds(List.of(mail.app));
        // Accounts with no attributes are included for this run, and IVY's account has no grant.
        byOps.setCertifyAccountsWithNoAttributes(true);
        assertEquals("3", UserCertificationCreationTest.create("Ops mail review", 16, hank, byOps));
        // Certifications are matched by the name prefix Ops mail review. Only ivy's account
        // appears, not gina's.
        assertEquals(List.of("ivy"), RoleFixture.rows("SELECT a.ACCOUNT_NAME FROM CERT_CERTS c JOIN CERTD_USER_ACCT u ON u.CERT_ID = c.ID"
            + " JOIN CERTS_ACCOUNT a ON a.ID = u.ACCOUNT_ID WHERE c.NAME LIKE 'Ops mail review%'"));
    }
}
