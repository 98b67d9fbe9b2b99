/*
 * Exercises delegation, undelegation and reassignment of review items in phase 1 and phase 2, and
 * the refusals around them, on one shared server. Static state holds the account fixture and three
 * reviewers: Bob as certifier, Dan as delegate and Eve as reassignee. user() creates each
 * certified user with a role, an account and an entitlement. certification() creates a user
 * certification of that user, reviewed by Bob. task() looks up a reviewer's task id. The tests
 * sign in as the acting reviewer for the service calls and as SYSADMIN for setup and table checks.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.CertificationServiceImpl;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The reviewer delegates and undelegates items, reassigns them (of a user or a role certification) in phase 1 and in phase 2; refusals. */
class CertificationDelegationTest {

    /**
     * These fields are set once in start and read by every test and by user(). Because the tests
     * share them, each test certifies its own newly created user.
     */
    static RiskFixture mail;
    static long bob, dan, eve;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certdelegate");
        // These are built after the server starts, so the three reviewers exist before any test
        // runs, whatever order the tests run in.
        mail = new RiskFixture();
        bob = Long.parseLong(RoleFixture.createUser("BOB"));
        dan = Long.parseLong(RoleFixture.createUser("DAN"));
        eve = Long.parseLong(RoleFixture.createUser("EVE"));
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void delegatesAndUndelegatesItems() throws Exception {
        // Ann is certified only in this test, so the lookup by certification id finds her line
        // item alone.
        long ann = user("ANN");
        long cert = certification("Delegated review", ann, open());
        String task = task(cert, bob);
        long item = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));

        Platform.signIn("BOB");
        CertificationService certifications = Platform.getService(CertificationService.class);
        // Only the user item is passed, in the first list. The call returns the id of the new
        // delegated task.
        String delegated = certifications.delegateItems(cert, task, dan, List.of(item), List.of(), List.of(), List.of(), "please check");
        // The new task belongs to Dan, and while the delegation is open the certification's
        // CERT_STATE reads 11.
        assertEquals(List.of(dan + " 11 1"), RoleFixture.rows("SELECT REVIEWER_ID, CERT_STATE, STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", delegated));
        assertEquals(List.of("11"), RoleFixture.rows("SELECT CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert));
        // Bob's items (the user and the role, account and entitlement under it) go to Dan's new task
        assertEquals(List.of("6 6"), RoleFixture.rows("SELECT WORKS_FOR_ME, LAST_ACTION FROM CERTD_USER WHERE ENTITY_ID = ?", item));
        // Bob's task keeps one delegation action per entity type, listed in type order, each with
        // Dan as recipient.
        assertEquals(List.of("2 6 " + dan, "4 6 " + dan, "6 6 " + dan, "7 6 " + dan), RoleFixture.rows(
            "SELECT ENTITY_TYPE, ACTION, RECIPIENT_ID FROM CERT_TASK_ACTION WHERE TASK_UID = ? ORDER BY ENTITY_TYPE", task));
        assertEquals(List.of("2 " + dan + " 5"), RoleFixture.rows(
            "SELECT ENTITY_TYPE, REVIEWER_ID, ACTION FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ENTITY_TYPE = 2", delegated));
        // The workflow task's payload names Dan's login as reviewer.
        assertTrue(Platform.getService(WorkflowService.class).getTasks(delegated).get(0).payload.contains("<reviewer>DAN</reviewer>"));

        // Undelegating closes Dan's task (status 2, workflow state CLOSED), returns the
        // certification to CERT_STATE 10 and sets the item's WORKS_FOR_ME to 5.
        certifications.unDelegateItems(cert, task, List.of(item), List.of(), List.of(), List.of(), "back to me");
        assertEquals(List.of("2"), RoleFixture.rows("SELECT STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", delegated));
        assertEquals(List.of("10"), RoleFixture.rows("SELECT CERT_STATE FROM CERT_CERTS WHERE ID = ?", cert));
        assertEquals(List.of("5"), RoleFixture.rows("SELECT WORKS_FOR_ME FROM CERTD_USER WHERE ENTITY_ID = ?", item));
        assertEquals("CLOSED", Platform.getService(WorkflowService.class).getTasks(delegated).get(0).state);
        // The scope table ties each event to the line item. Ordering by EVENT_ID puts the
        // delegation before the undelegation.
        assertEquals(List.of("6 " + dan + " please check " + item, "7 " + dan + " back to me " + item), RoleFixture.rows(
            "SELECT h.ACTION, h.RECIPIENT_ID, h.COMMENTS, s.LINE_ITEM_EID FROM CERT_ACTION_HISTORY h JOIN CERT_ACTION_HISTORY_SCOPE s"
            + " ON s.EVENT_ID = h.EVENT_ID WHERE h.ACTOR_ID = ? AND s.CERT_ID = ? ORDER BY h.EVENT_ID", bob, cert));
        // Restores the admin session at the end of the test.
        Platform.signIn("SYSADMIN");
    }

    @Test
    void reassignsItemsInPhaseOneToANewCertification() throws Exception {
        long amy = user("AMY");
        long cert = certification("Reassigned review", amy, open());
        String task = task(cert, bob);
        long item = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));

        Platform.signIn("BOB");
        // Called on the implementation bean, it returns the new certification built for Eve.
        IdentityCertification reassigned = Platform.getBean(CertificationServiceImpl.class).reassignItemsPhase1(cert, task, eve,
            Set.of(item), Set.of(), Set.of(), Set.of(), "yours now");
        Platform.signIn("SYSADMIN");
        // Eve reviews Amy, her role, account and entitlement in a certification of her own
        long copy = reassigned.getId();
        // The copy has Eve as certifier, keeps type 3 and starts at CERT_STATE 10.
        assertEquals(List.of(eve + " 3 10"), RoleFixture.rows("SELECT CERTIFIER_ID, CERT_TYPE, CERT_STATE FROM CERT_CERTS WHERE ID = ?", copy));
        // A single joined row shows that the copy holds user, role, account and entitlement, named
        // as user() creates them: the role is login plus " tellers" and the account is the
        // lowercased login.
        assertEquals(List.of("AMY AMY tellers amy Admins"), RoleFixture.rows("SELECT u.USERNAME, r.ROLENAME, a.ACCOUNT_NAME, e.ATTRIBUTE_VALUE"
            + " FROM CERTD_USER d JOIN CERTS_USER u ON u.ID = d.USER_ID JOIN CERTDS_USER_ROLE_ASGN g ON g.CERT_ID = d.CERT_ID"
            + " JOIN CERTS_ROLE r ON r.ID = g.ROLE_ID JOIN CERTD_USER_ACCT c ON c.CERT_ID = d.CERT_ID JOIN CERTS_ACCOUNT a ON a.ID = c.ACCOUNT_ID"
            + " JOIN CERTD_ACCT_ENT_ASGN x ON x.CERT_ID = d.CERT_ID JOIN CERTS_ACCT_ENT_ASGN e ON e.ID = x.ACCOUNT_ATTRIBUTE_ID WHERE d.CERT_ID = ?", copy));
        String eveTask = task(copy, eve);
        assertTrue(Platform.getService(WorkflowService.class).getTasks(eveTask).get(0).payload.contains("<reviewer>EVE</reviewer>"));
        // Bob's line item is marked reassigned, and the history links the two certifications
        assertEquals(List.of("7"), RoleFixture.rows("SELECT WORKS_FOR_ME FROM CERTD_USER WHERE ENTITY_ID = ?", item));
        assertEquals(List.of("7 " + eve), RoleFixture.rows("SELECT ACTION, RECIPIENT_ID FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ENTITY_TYPE = 2", task));
        // The ACTION 5 event in the original carries Eve's new task and the copy's id. The ACTION
        // 2 event checked next, in the copy, points back to the original.
        assertEquals(List.of(bob + " " + eve + " " + eveTask + " " + copy + " yours now " + item), RoleFixture.rows(
            "SELECT h.ACTOR_ID, h.RECIPIENT_ID, h.RECIPIENT_TASK_UID, h.RELATED_CERT_ID, h.COMMENTS, s.LINE_ITEM_EID FROM CERT_ACTION_HISTORY h"
            + " JOIN CERT_ACTION_HISTORY_SCOPE s ON s.EVENT_ID = h.EVENT_ID WHERE h.ACTION = 5 AND s.CERT_ID = ?", cert));
        assertEquals(List.of(eve + " " + cert), RoleFixture.rows("SELECT h.RECIPIENT_ID, h.RELATED_CERT_ID FROM CERT_ACTION_HISTORY h"
            + " JOIN CERT_ACTION_HISTORY_SCOPE s ON s.EVENT_ID = h.EVENT_ID WHERE h.ACTION = 2 AND s.CERT_ID = ?", copy));

        // a role certification's role goes to Eve the same way
        user("KIM");
        IDCConfiguration byRole = open();
        byRole.setSelectedRoleIds(List.of(Long.valueOf(RoleFixture.rows("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = 'KIM tellers'").get(0))));
        // With role members certified, the copy checked below joins Kim as the member of the role.
        byRole.setCertifyRoleMembers(true);
        assertEquals("3", UserCertificationCreationTest.create("Tellers roles", 12, bob, byRole));
        long roleCert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Tellers roles%'").get(0));
        long role = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", roleCert).get(0));
        Platform.signIn("BOB");
        // The role goes in the second set and the user set stays empty.
        long roleCopy = Platform.getBean(CertificationServiceImpl.class).reassignItemsPhase1(roleCert, task(roleCert, bob), eve,
            Set.of(), Set.of(role), Set.of(), Set.of(), "yours too").getId();
        Platform.signIn("SYSADMIN");
        assertEquals(List.of(eve + " 12 KIM tellers KIM"), RoleFixture.rows("SELECT c.CERTIFIER_ID, c.CERT_TYPE, r.ROLENAME, u.USERNAME FROM CERT_CERTS c"
            + " JOIN CERTD_ROLE d ON d.CERT_ID = c.ID JOIN CERTS_ROLE r ON r.ID = d.ROLE_ID JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = a.USER_ID WHERE c.ID = ?", roleCopy));
    }

    @Test
    void delegatesAndReassignsItemsInPhaseTwo() throws Exception {
        long cleo = user("CLEO");
        // Fay is made with createUser directly, so she gets no role or account of her own.
        long fay = Long.parseLong(RoleFixture.createUser("FAY"));
        // Fay certifies the role in phase 2
        RiskFixture.insert("UPDATE CATALOG SET CERTIFIER_USER = ? WHERE ENTITY_TYPE = 'Role' AND ENTITY_NAME = 'CLEO tellers'", String.valueOf(fay));
        IDCConfiguration config = open();
        // Both the multi-phase and the phase 2 flags are switched on for this certification.
        config.setAllowMultiPhase(true);
        config.setAllowPhaseTwo(true);
        long cert = certification("Two-phase review", cleo, config);

        // Bob decides and signs off: phase 2, with the owners' tasks
        Platform.signIn("BOB");
        long item = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));
        CertificationService certifications = Platform.getService(CertificationService.class);
        // Bob certifies the rest, claims the user, then completes. task(cert, fay) is looked up
        // only after completion, which is where the phase 2 task is expected.
        certifications.certifyRemainingUserContent(cert, task(cert, bob), List.of(item), "fine");
        certifications.certifyUsers(cert, task(cert, bob), List.of(item), CertificationConstants.LINE_ITEM_CLAIMED, "fine");
        certifications.completeCertificationTask(cert, task(cert, bob), null);
        String fayTask = task(cert, fay);

        // Fay delegates the items of her page named CLEO* to Dan and takes them back, then hands them over to Eve
        Platform.signIn("FAY");
        SearchCriteria cleos = new SearchCriteria("name", "CLEO*", SearchCriteria.Operator.EQUAL);
        CertificationServiceImpl service = Platform.getBean(CertificationServiceImpl.class);
        // The phase 2 calls pick items with a SearchCriteria over the reviewer's items, not with
        // id lists.
        String danTask = service.delegateItems(cert, fayTask, dan, cleos, "have a look");
        // During the phase 2 delegation CERT_STATE reads 21, and the role assignment names Dan and
        // his task as last reviewer.
        assertEquals(List.of("21 " + dan + " " + danTask), RoleFixture.rows("SELECT c.CERT_STATE, a.LAST_REVIEWER_ID, a.LAST_REVIEWER_TASK_UID"
            + " FROM CERT_CERTS c JOIN CERTDS_USER_ROLE_ASGN a ON a.CERT_ID = c.ID WHERE c.ID = ?", cert));
        service.unDelegateItems(cert, fayTask, cleos, "mine again");
        // Undelegation closes Dan's task (status 2), and the certification returns to CERT_STATE
        // 20.
        assertEquals(List.of("2 20"), RoleFixture.rows("SELECT t.STATUS, c.CERT_STATE FROM CERT_TASK_INFO t JOIN CERT_CERTS c ON c.ID = t.CERT_ID"
            + " WHERE t.TASK_UID = ?", danTask));
        // Unlike phase 1, this reassignment stays in the same certification and returns a new task
        // id.
        String eveTask = service.reassignItemsPhase2(cert, fayTask, eve, cleos, "over to you");
        Platform.signIn("SYSADMIN");
        // Eve's new phase 2 task in the same certification holds Cleo's role membership
        assertEquals(List.of(eve + " 20 1"), RoleFixture.rows("SELECT REVIEWER_ID, CERT_STATE, STATUS FROM CERT_TASK_INFO WHERE TASK_UID = ?", eveTask));
        assertEquals(List.of(eve + " " + eveTask), RoleFixture.rows(
            "SELECT LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", cert));
        // Only Eve's task keeps an action row for the role assignment (entity type 4); Fay's task
        // keeps none.
        assertEquals(List.of(eveTask + " 4 " + eve), RoleFixture.rows(
            "SELECT TASK_UID, ENTITY_TYPE, REVIEWER_ID FROM CERT_TASK_ACTION WHERE TASK_UID IN (?, ?)", fayTask, eveTask));
        assertTrue(Platform.getService(WorkflowService.class).getTasks(eveTask).get(0).payload.contains("<reviewer>EVE</reviewer>"));
        // LINE_ITEM_DETAIL_TYPE 4 ties the reassignment event to the role assignment detail rather
        // than to a user line item.
        assertEquals(List.of(fay + " " + eve + " " + eveTask + " over to you 4"), RoleFixture.rows(
            "SELECT h.ACTOR_ID, h.RECIPIENT_ID, h.RECIPIENT_TASK_UID, h.COMMENTS, s.LINE_ITEM_DETAIL_TYPE FROM CERT_ACTION_HISTORY h"
            + " JOIN CERT_ACTION_HISTORY_SCOPE s ON s.EVENT_ID = h.EVENT_ID WHERE h.ACTION = 5 AND s.CERT_ID = ?", cert));
    }

    @Test
    void refusesWhereTheConfigurationOrThePhaseForbids() throws Exception {
        long gus = user("GUS");
        // A default configuration, used for the refused delegation and reassignment.
        long closed = certification("Closed review", gus, new IDCConfiguration());
        String closedTask = task(closed, bob);
        long gusItem = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", closed).get(0));
        long hal = user("HAL");
        IDCConfiguration config = open();
        // Self-certification is disallowed so that delegating Hal's item to Hal is refused.
        config.setDisallowSelfCertification(true);
        long cert = certification("Open review", hal, config);
        String task = task(cert, bob);
        long item = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));

        Platform.signIn("BOB");
        CertificationServiceImpl service = Platform.getBean(CertificationServiceImpl.class);
        // the configuration allows neither delegation nor reassignment
        refused(InvalidArgumentException.class, "IAM-8010040",
            () -> service.delegateItems(closed, closedTask, dan, List.of(gusItem), List.of(), List.of(), List.of(), null));
        refused(InvalidArgumentException.class, "IAM-8010050",
            () -> service.reassignItemsPhase1(closed, closedTask, eve, Set.of(gusItem), Set.of(), Set.of(), Set.of(), null));
        // not to the certified user, not to the primary reviewer
        refused(SelfCertificationException.class, "IAM-8010009",
            () -> service.delegateItems(cert, task, hal, List.of(item), List.of(), List.of(), List.of(), null));
        refused(PrimaryReviewerDelegationException.class, "IAM-8010056",
            () -> service.delegateItems(cert, task, bob, List.of(item), List.of(), List.of(), List.of(), null));
        // phase 2 reassignment in phase 1; a delegated task is not delegated again
        refused(CertificationIllegalStateException.class, "IAM-8010054",
            () -> service.reassignItemsPhase2(cert, task, eve, null, Set.of(1L), null, null, null));
        // This delegation succeeds and gives Dan a delegated task to attempt a further delegation
        // from.
        String danTask = service.delegateItems(cert, task, dan, List.of(item), List.of(), List.of(), List.of(), null);
        Platform.signIn("DAN");
        refused(CertificationIllegalStateException.class, "IAM-8010042",
            () -> service.delegateItems(cert, danTask, eve, List.of(item), List.of(), List.of(), List.of(), null));
        Platform.signIn("SYSADMIN");
        // only the one allowed delegation made a task
        String tasks = "SELECT REVIEWER_ID, CERT_STATE FROM CERT_TASK_INFO WHERE CERT_ID = ? ORDER BY CERT_STATE";
        assertEquals(List.of(bob + " 10"), RoleFixture.rows(tasks, closed));
        assertEquals(List.of(bob + " 10", dan + " 11"), RoleFixture.rows(tasks, cert));
        // Rows are ordered by certification id: the default-configured certification's item reads
        // null, and the open one reads 6 from its single delegation.
        assertEquals(List.of("null", "6"), RoleFixture.rows("SELECT WORKS_FOR_ME FROM CERTD_USER WHERE CERT_ID IN (?, ?) ORDER BY CERT_ID", closed, cert));
    }

    /**
     * Asserts the exception type and that its message begins with the expected code.
     */
    private static void refused(Class<? extends Exception> type, String code, Executable call) {
        assertTrue(assertThrows(type, call).getMessage().startsWith(code));
    }

    /**
     * Signs in as SYSADMIN itself, so it works after a test has switched user.
     */
    private static long user(String login) throws Exception {
        Platform.signIn("SYSADMIN");
        long key = Long.parseLong(RoleFixture.createUser(login));
        String role = RoleFixture.createRole(login + " tellers");
        RoleFixture.roles().grantRole(role, new HashSet<String>(Set.of(String.valueOf(key))));
        // The account is named by the lowercased login and carries the admins entitlement. The
        // copy assertions depend on these names.
        RiskFixture.grant(key, mail.account(key, login.toLowerCase(), mail.provisioned, "Request"), mail.admins, "Request");
        return key;
    }

    /** A user certification of the user that Bob reviews, after the configuration; its id. */
    private static long certification(String name, long user, IDCConfiguration config) throws Exception {
        // This overwrites the selected users of the passed configuration, which is therefore
        // changed in place.
        config.setSelectedUserIds(List.of(user));
        assertEquals("3", UserCertificationCreationTest.create(name, 3, bob, config));
        // The certification is matched by name prefix and the first row is taken, so names must
        // not share a prefix across tests.
        return Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE ?", name + "%").get(0));
    }

    /** A configuration that allows delegation and reassignment. */
    private static IDCConfiguration open() {
        IDCConfiguration config = new IDCConfiguration();
        config.setAllowDelegation(true);
        config.setAllowReassignment(true);
        return config;
    }

    private static String task(long cert, long reviewer) throws Exception {
        // Returns the first matching row, so this assumes the reviewer has one task in that
        // certification.
        return RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ?", cert, reviewer).get(0);
    }
}
