package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workflow server's callbacks on review tasks (reassign, proxy, reset, complete, expire) and their history events. */
class CertificationCallbackTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certcallback");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void workflowCallbacksMoveTasksAndLeaveTheirEvents() throws Exception {
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        long carl = Long.parseLong(RoleFixture.createUser("CARL"));
        long dave = Long.parseLong(RoleFixture.createUser("DAVE"));
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(ann));
        config.setCertifyUsersWithNoAccounts(true);
        // a named composite: the workflow server reports the signed-off task back through taskComplete
        config.setCompositeName("default/CertificationTask");
        assertEquals("3", UserCertificationCreationTest.create("Callbacks", 3, bob, config));
        assertEquals("3", UserCertificationCreationTest.create("Expiring", 3, bob, config));
        Long cert = certification("Callbacks");
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        CertificationService certifications = Platform.getService(CertificationService.class);

        // the workflow server escalates the task to Carl, Carl's proxy Dave takes it, then it is reset to Bob
        certifications.taskReassign(cert, task, "CARL");
        assertEquals(List.of(carl + " 1"), RoleFixture.rows("SELECT REVIEWER_ID, STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", task));
        certifications.taskProxy(cert, task, "DAVE", "CARL", "ASSIGNED");
        assertEquals(List.of(dave + " 1"), RoleFixture.rows("SELECT REVIEWER_ID, STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", task));
        certifications.taskReset(cert, task, "BOB");

        // Bob signs off; the phase moves only when the workflow server reports the task complete
        Platform.signIn("BOB");
        certifications.certifyRemainingUserContent(cert, task, List.of(Long.valueOf(
                RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0))), "ok");
        certifications.completeCertificationTask(cert, task, null);
        assertEquals(List.of("1 10"), RoleFixture.rows("SELECT STATE, CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert));
        Platform.signIn("SYSADMIN");
        certifications.taskComplete(cert, task);
        assertEquals(List.of("40 40"), RoleFixture.rows("SELECT STATE, CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert));

        // the primary reviewer's task of the other certification expires, and the certification with it
        Long expiring = certification("Expiring");
        String expiringTask = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", expiring).get(0);
        certifications.taskExpire(expiring, expiringTask);
        assertEquals(List.of("50 3"), RoleFixture.rows("SELECT c.STATE, t.STATUS FROM CERT_CERTS c JOIN CERT_TASK_INFO t ON t.CERT_ID = c.ID WHERE c.ID = ?", expiring));

        // reassigned (23), proxy (22), reset (25) by the certification server, Bob's sign-off (13), the close (14) in the
        // workflow server's call (as SYSADMIN); expired (24)
        String events = "SELECT h.ACTION, h.ACTOR_ID, h.RECIPIENT_ID FROM CERT_ACTION_HISTORY h WHERE h.ACTION IN (13, 14, 22, 23, 24, 25)"
            + " AND h.EVENT_ID IN (SELECT EVENT_ID FROM CERT_ACTION_HISTORY_SCOPE WHERE CERT_ID = ?) ORDER BY h.EVENT_ID";
        assertEquals(List.of("23 -2 " + carl, "22 -2 " + dave, "25 -2 " + bob, "13 " + bob + " null", "14 1 null"), RoleFixture.rows(events, cert));
        assertEquals(List.of("24 -2 " + bob), RoleFixture.rows(events, expiring));
    }

    private static Long certification(String name) throws Exception {
        return Long.valueOf(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE ?", name + "%").get(0));
    }
}
