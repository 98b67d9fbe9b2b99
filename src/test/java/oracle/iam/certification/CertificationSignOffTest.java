/*
 * Drives certifications from creation to completion through reviewer sign-off, checking the phase
 * stored in CERT_CERTS after each step. start makes five users, gives all users one encrypted
 * password, puts Ann in Tellers and sets Carl as the catalog certifier of that role. Three tests
 * create their certification through create, which signs in as the administrator and selects Ann
 * alone with Bob as reviewer; the Fay test calls the creation test itself. The tests switch the
 * signed-in user before each reviewer's calls. task finds a reviewer's task by phase, signOff
 * checks and completes it and records the new phase, and state reads the current phase.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.InvalidPasswordException;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reviewers sign off their tasks (with their password) and the certification moves through its phases to completion. */
class CertificationSignOffTest {

    /**
     * User keys, kept so tasks can be found by reviewer id and items delegated to a user.
     */
    static long ann, bob, carl, dave, erin;
    /**
     * Key of the Tellers role as createRole returns it, shared with the test that adds Fay.
     */
    static String tellers;
    static CertificationService certifications;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certsignoff");
        Platform.signIn("SYSADMIN");
        ann = Long.parseLong(RoleFixture.createUser("ANN"));
        bob = Long.parseLong(RoleFixture.createUser("BOB"));
        carl = Long.parseLong(RoleFixture.createUser("CARL"));
        dave = Long.parseLong(RoleFixture.createUser("DAVE"));
        erin = Long.parseLong(RoleFixture.createUser("ERIN"));
        // No WHERE clause, so every user, reviewers included, gets the password that the
        // completion calls below pass.
        RiskFixture.insert("UPDATE USR SET USR_PASSWORD = ?", CryptoUtil.encrypt("Secret12", "DBSecretKey", "UTF-8"));
        // Ann holds Tellers, whose owner Carl reviews it in phase 2
        tellers = RoleFixture.createRole("Tellers");
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(String.valueOf(ann))));
        // Carl becomes certifier of the Tellers catalog row only, selected by role key.
        RiskFixture.insert("UPDATE CATALOG SET CERTIFIER_USER = ? WHERE ENTITY_TYPE = 'Role' AND ENTITY_KEY = ?", String.valueOf(carl), tellers);
        certifications = Platform.getService(CertificationService.class);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void signsOffThroughEveryPhase() throws Exception {
        // Multi-phase, phase two, final review, delegation and a password to complete are all
        // switched on, so every phase the states list checks is reached.
        IDCConfiguration config = new IDCConfiguration();
        config.setAllowMultiPhase(true);
        config.setAllowPhaseTwo(true);
        config.setAllowFinalReview(true);
        config.setAllowDelegation(true);
        config.setPasswordRequiredToCompleteCertification(true);
        Long cert = create("Q1 review", config);
        // Ann's line item id; she is the certification's only user.
        Long user = Long.valueOf(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));
        // The role of Ann's grant, which phase two delegates and decides.
        Long role = Long.valueOf(RoleFixture.rows("SELECT ROLE_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", cert).get(0));
        // The same snapshot row's ENTITY_ID is the grant line item Dave certifies in phase 1,
        // distinct from the role id above.
        Long grant = Long.valueOf(RoleFixture.rows("SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", cert).get(0));
        // Collects the phase after each sign-off for the assertion below.
        List<String> states = new ArrayList<String>();

        // phase 1: Bob delegates Ann to Dave, who certifies her role; then phase 1 verification by Bob
        Platform.signIn("BOB");
        // The returned delegate task is not kept; it is looked up again by phase and reviewer.
        certifications.delegateItems(cert, task(cert, 10, bob), dave, List.of(user), null, null, null, "check Ann");
        Platform.signIn("DAVE");
        // Dave decides the Tellers grant on Ann's item, with 1 as the decision, before his
        // sign-off can pass canBeCompleted.
        certifications.certifyUserEntitlements(cert, task(cert, 11, dave), user, Set.of(grant), null, null, 1, null, "ok");
        signOff(cert, 11, dave, states);
        Platform.signIn("BOB");
        // Bob signs off his phase 10 task, then the phase 12 task that his first sign-off opens.
        signOff(cert, 10, bob, states);
        signOff(cert, 12, bob, states);
        // phase 2: the role owner Carl delegates the role to Erin, then verifies her decision
        Platform.signIn("CARL");
        certifications.delegateItems(cert, task(cert, 20, carl), erin, null, List.of(role), null, null, "check Tellers");
        Platform.signIn("ERIN");
        // Erin decides on page one of phase two; only the role set is non-empty.
        certifications.certifyUserCertPh2Pg1Items(cert, task(cert, 21, erin), Set.of(role), Set.of(), Set.of(), 1, null, "fine");
        signOff(cert, 21, erin, states);
        Platform.signIn("CARL");
        signOff(cert, 20, carl, states);
        signOff(cert, 22, carl, states);
        // final review: Bob completes the certification
        Platform.signIn("BOB");
        // After Carl's verification the phase is 30, and with no task given the whole
        // certification can be completed.
        assertTrue(certifications.canBeCompleted(cert, null));
        // Completion at certification level takes no task but, with the password option on, the
        // users' common password.
        certifications.completeCertification(cert, null, "Secret12".toCharArray());

        // the phase after each sign-off: Dave's leaves phase 1 delegated until Bob's; Erin's phase 2 delegated until Carl's
        assertEquals(List.of("11", "12", "20", "21", "22", "30"), states);
        // The fixture returns each row's columns joined by a space, so both state columns read 40
        // after completion.
        assertEquals("40 40", RoleFixture.rows("SELECT STATE, CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert).get(0));
        // enter phase 1 verification, phase 2, phase 2 verification, final review; close
        assertEquals(List.of("17", "18", "20", "21", "14"), RoleFixture.rows("SELECT ACTION FROM CERT_ACTION_HISTORY WHERE ACTION IN (14, 17, 18, 20, 21)"
            + " AND EVENT_ID IN (SELECT EVENT_ID FROM CERT_ACTION_HISTORY_SCOPE WHERE CERT_ID = ?) ORDER BY EVENT_ID", cert));
    }

    @Test
    void delegatesAndUndelegatesPhaseTwoItemsThenVerifies() throws Exception {
        // No final review and no password this time, so verification in phase two leads straight
        // to 40.
        IDCConfiguration config = new IDCConfiguration();
        config.setAllowMultiPhase(true);
        config.setAllowPhaseTwo(true);
        config.setAllowDelegation(true);
        // Ann and Fay hold Tellers: two grants (line items) of one role snapshot
        Platform.signIn("SYSADMIN");
        long fay = Long.parseLong(RoleFixture.createUser("FAY"));
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(String.valueOf(fay))));
        config.setSelectedUserIds(List.of(ann, fay));
        // Created directly rather than through create, since create would overwrite the selection
        // with Ann alone.
        assertEquals("3", UserCertificationCreationTest.create("Q4 review", 3, bob, config));
        Long cert = Long.valueOf(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Q4 review%'").get(0));
        // Both users' line item ids, certified together below.
        List<Long> users = RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).stream().map(Long::valueOf).toList();
        // DISTINCT, because both grants point at the same role.
        Long role = Long.valueOf(RoleFixture.rows("SELECT DISTINCT ROLE_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", cert).get(0));
        Platform.signIn("BOB");
        // Bob decides all remaining content of both users at once, so his phase-1 task can be
        // signed off; its states are not checked.
        certifications.certifyRemainingUserContent(cert, task(cert, 10, bob), users, "fine");
        signOff(cert, 10, bob, new ArrayList<String>());

        // Carl delegates his role to Erin, takes it back, delegates it to Dave
        Platform.signIn("CARL");
        String carlTask = task(cert, 20, carl);
        // delegateItems returns the delegate's task uid, used next to check that both grants now
        // point at it.
        String erinTask = certifications.delegateItems(cert, carlTask, erin, null, List.of(role), null, null, "check Tellers");
        String grant = "SELECT LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?";
        // Both grant rows record Erin and her task as last reviewer: one row for Ann, one for Fay.
        assertEquals(List.of(erin + " " + erinTask, erin + " " + erinTask), RoleFixture.rows(grant, cert));
        assertEquals("21", state(cert));
        // Taking the role back changes Erin's task status and returns the certification's phase to
        // 20.
        certifications.unDelegateItems(cert, carlTask, null, List.of(role), null, null, "mine again");
        assertEquals(List.of("2"), RoleFixture.rows("SELECT STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", erinTask));
        assertEquals("20", state(cert));
        // Delegating again gives Dave a fresh task in phase 21.
        String daveTask = certifications.delegateItems(cert, carlTask, dave, null, List.of(role), null, null, "check Tellers");
        // Dave decides and signs off, Carl signs off and verifies his decision: phase 2 verification, then complete
        Platform.signIn("DAVE");
        certifications.certifyUserCertPh2Pg1Items(cert, daveTask, Set.of(role), Set.of(), Set.of(), 1, null, "fine");
        List<String> states = new ArrayList<String>();
        signOff(cert, 21, dave, states);
        Platform.signIn("CARL");
        signOff(cert, 20, carl, states);
        signOff(cert, 22, carl, states);
        // Trace: Dave's sign-off leaves 21, Carl's first gives 22, and his verification gives 40.
        assertEquals(List.of("21", "22", "40"), states);
    }

    @Test
    void singlePhaseCompletesOnSignOff() throws Exception {
        // Default configuration: no multi-phase and no password option, so Bob's one task is the
        // whole review.
        Long cert = create("Q2 review", new IDCConfiguration());
        Platform.signIn("BOB");
        String task = task(cert, 10, bob);
        // Nothing is decided yet, so the task cannot be completed.
        assertFalse(certifications.canBeCompleted(cert, task));
        certifications.certifyRemainingUserContent(cert, task, List.of(Long.valueOf(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0))), "ok");
        assertTrue(certifications.canBeCompleted(cert, task));
        // No password is needed without the password option; completion sets the phase to 40.
        certifications.completeCertification(cert, null, null);
        assertEquals("40", state(cert));
        // A completed certification cannot be completed again.
        assertThrows(CertificationIllegalStateException.class, () -> certifications.completeCertification(cert, null, null));
    }

    @Test
    void refusesIncompleteCertificationsAndWrongPasswords() throws Exception {
        IDCConfiguration config = new IDCConfiguration();
        config.setPasswordRequiredToCompleteCertification(true);
        Long cert = create("Q3 review", config);
        Platform.signIn("BOB");
        String task = task(cert, 10, bob);
        // A wrong password is refused even though nothing is decided, so the password is checked
        // before completeness; a null one is an argument error.
        assertThrows(InvalidPasswordException.class, () -> certifications.completeCertificationTask(cert, task, "wrong".toCharArray()));
        assertThrows(InvalidArgumentException.class, () -> certifications.completeCertificationTask(cert, task, null));
        // With the right password, the missing decisions are what is refused, both for the task
        // and for the certification.
        assertThrows(NotYetCompletedException.class, () -> certifications.completeCertificationTask(cert, task, "Secret12".toCharArray()));
        assertThrows(NotYetCompletedException.class, () -> certifications.completeCertification(cert, null, "Secret12".toCharArray()));
        // Given a task uid, completeCertification refuses the argument.
        assertThrows(InvalidArgumentException.class, () -> certifications.completeCertification(cert, task, "Secret12".toCharArray()));
        // After all five refusals the phase and the task status are unchanged.
        assertEquals("10", state(cert));
        assertEquals(List.of("1"), RoleFixture.rows("SELECT STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", task));
    }

    /**
     * Signs in as the administrator, so callers must sign in again as a reviewer; overwrites the
     * configuration's selection with Ann and makes Bob reviewer.
     */
    private static Long create(String name, IDCConfiguration config) throws Exception {
        Platform.signIn("SYSADMIN");
        config.setSelectedUserIds(List.of(ann));
        assertEquals("3", UserCertificationCreationTest.create(name, 3, bob, config));
        // Matches by name prefix and takes the first row.
        return Long.valueOf(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE ?", name + "%").get(0));
    }

    /** The reviewer's task of the phase. */
    private static String task(Long cert, int phase, long reviewer) throws Exception {
        // Phase is the certification state recorded on the task row; get(0) relies on one task per
        // reviewer and phase.
        return RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ? AND CERT_STATE = ? AND REVIEWER_ID = ?", cert, phase, reviewer).get(0);
    }

    /** The reviewer signs off the task of the phase; the certification's phase after it joins the states. */
    private static void signOff(Long cert, int phase, long reviewer, List<String> states) throws Exception {
        String task = task(cert, phase, reviewer);
        // Fails the test if the task is not yet completable, before the sign-off is attempted.
        assertTrue(certifications.canBeCompleted(cert, task));
        certifications.completeCertificationTask(cert, task, "Secret12".toCharArray());
        // The phase is read after the sign-off, so each entry is the state that sign-off led to.
        states.add(state(cert));
    }

    private static String state(Long cert) throws Exception {
        return RoleFixture.rows("SELECT CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert).get(0);
    }
}
