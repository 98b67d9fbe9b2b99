/*
 * Builds four Tellers under review with Mail accounts and Admins grants, creates a two-phase user
 * certification through UserCertificationCreationTest.create, then signs in as Bob and makes
 * decisions through CertificationService. After each phase the rows are read back with DECISIONS
 * and ACTIONS, so each asserted string is those columns joined by spaces, in user-name or entity
 * order. Line items, roles, accounts and grants are addressed by ENTITY_ID values looked up with
 * user and detail, not by user keys. Phase two starts only after completeCertificationTask closes
 * Bob's phase-one task, and its tasks are found by the entity types they act on.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.certification.exception.CertificationEntityNotFoundException;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** User certifications: the reviewer claims, certifies, revokes, abstains, certifies until a date and comments on users and their roles, accounts and entitlements, in phase one and two; another reviewer's user, or a decision in another reviewer's task, is refused. */
class UserCertificationDecisionTest {

    /** A user's line item with their role's, account's and entitlement's decisions (and comments), by user name. */
    private static final String DECISIONS = "SELECT u.USERNAME, d.WORKS_FOR_ME, d.COMMENTS, r.CERTIFIED, r.COMMENTS, r.STATUS_END_DATE IS NOT NULL,"
        + " a.CERTIFIED, a.COMMENTS, e.CERTIFIED, e.COMMENTS FROM CERTD_USER d JOIN CERTS_USER u ON u.ID = d.USER_ID"
        + " JOIN CERTDS_USER_ROLE_ASGN r ON r.PARENT_ENTITY_ID = d.ENTITY_ID JOIN CERTD_USER_ACCT a ON a.PARENT_ENTITY_ID = d.ENTITY_ID"
        + " JOIN CERTD_ACCT_ENT_ASGN e ON e.PARENT_ENTITY_ID = d.ENTITY_ID WHERE d.CERT_ID = ? ORDER BY u.USERNAME";
    /**
     * The type and action of each decision logged in the certification's tasks for one CERT_STATE,
     * read as "type:action"; the test passes 10 for phase one and 20 for phase two.
     */
    private static final String ACTIONS = "SELECT ENTITY_TYPE || ':' || ACTION FROM CERT_TASK_ACTION WHERE TASK_UID IN (SELECT TASK_UID FROM CERT_TASK_INFO"
        + " WHERE CERT_ID = ? AND CERT_STATE = ?) ORDER BY ENTITY_TYPE, ENTITY_ID";

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certdecideuser");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void reviewerDecidesOnUsersAndTheirAccess() throws Exception {
        RiskFixture mail = new RiskFixture();
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        long carl = Long.parseLong(RoleFixture.createUser("CARL"));
        Set<String> tellers = new HashSet<String>(Set.of(String.valueOf(bob)));
        // Bob is reviewed as well as reviewing, so his own line item goes to Carl; Carl is not a
        // reviewed user.
        List<Long> reviewed = new ArrayList<Long>(List.of(bob));
        for (String login : List.of("ANN", "DAVE", "ERIN")) {
            long user = Long.parseLong(RoleFixture.createUser(login));
            tellers.add(String.valueOf(user));
            reviewed.add(user);
            // Ann, Dave and Erin each get a Mail account with the Admins grant; Bob gets no
            // account.
            RiskFixture.grant(user, mail.account(user, login.toLowerCase(), mail.provisioned, "Request"), mail.admins, "Request");
        }
        RoleFixture.roles().grantRole(RoleFixture.createRole("Tellers"), tellers);
        // Bob owns Mail and its Admins: he reviews their accounts and grants in phase two
        RiskFixture.insert("UPDATE CATALOG SET CERTIFIER_USER = ? WHERE ENTITY_NAME IN ('Mail', 'Admins')", String.valueOf(bob));
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(reviewed);
        config.setDisallowSelfCertification(true);
        config.setAlternateCertifierId(carl);
        config.setAllowMultiPhase(true);
        config.setAllowPhaseTwo(true);
        assertEquals("3", UserCertificationCreationTest.create("Q3 users", 3, bob, config));
        // Bob's certification and task are the first rows with him as certifier or reviewer;
        // Carl's are read the same way further down.
        long cert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE CERTIFIER_ID = ?", bob).get(0));
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE REVIEWER_ID = ?", bob).get(0);
        // These are line-item entity ids from CERTD_USER, which the service methods take as the
        // user argument.
        long ann = user("ANN"), dave = user("DAVE");

        // Decisions are made as Bob, the task's reviewer; SYSADMIN was the signed-in user only for
        // setup.
        Platform.signIn("BOB");
        CertificationService service = Platform.getService(CertificationService.class);
        service.certifyUsers(cert, task, List.of(ann), CertificationConstants.LINE_ITEM_CLAIMED, "knows her");
        // 30 days is 30 × 86,400,000 = 2,592,000,000 ms, past the int maximum of 2,147,483,647,
        // hence the long literal 30L.
        Date end = new Date(System.currentTimeMillis() + 30L * 86400000L);
        // Decision 3 with an end date on Ann's role is what sets STATUS_END_DATE, read as TRUE in
        // the expected row.
        service.certifyUserEntitlements(cert, task, ann, Set.of(detail("CERTDS_USER_ROLE_ASGN", ann)), null, null, 3, end, "until spring");
        // Per the expected row, the account's decision 2 and its comment also land on the grant
        // under it.
        service.certifyUserEntitlements(cert, task, ann, null, Set.of(detail("CERTD_USER_ACCT", ann)), null, 2, null, "gone");
        // Changes only the role comment to "seen"; the role keeps decision 3.
        service.updateUserEntitlementComments(cert, task, ann, Set.of(detail("CERTDS_USER_ROLE_ASGN", ann)), null, null, "seen");
        service.updateUserCertificationComments(cert, task, List.of(ann), "seen her");
        // Here Dave's roles are picked by search criteria on role name instead of by entity id.
        service.certifyUserEntitlements(cert, task, dave, new SearchCriteria("name", "Tellers", SearchCriteria.Operator.EQUAL), 1, null, "role ok");
        // Fills only what is still undecided: Dave's account and grant take 1 "the rest" while his
        // role keeps "role ok".
        service.certifyRemainingUserContent(cert, task, List.of(dave), "the rest");
        // Erin is selected by user name; decision 4 and its comment reach her role, account and
        // grant as well.
        service.certifyUsers(cert, task, new SearchCriteria("userName", "ERIN", SearchCriteria.Operator.EQUAL), 4, "not sure");
        assertEquals(List.of("ANN 5 seen her 3 seen TRUE 2 gone 2 gone", "DAVE 5 the rest 1 role ok FALSE 1 the rest 1 the rest",
            "ERIN 4 not sure 4 not sure FALSE 4 not sure 4 not sure"), RoleFixture.rows(DECISIONS, cert));
        // Twelve phase-one entries, three each for entity types 2, 4, 6 and 7, one per reviewed
        // user other than Bob.
        assertEquals(List.of("2:5", "2:5", "2:4", "4:3", "4:1", "4:4", "6:2", "6:1", "6:4", "7:2", "7:1", "7:4"), RoleFixture.rows(ACTIONS, cert, 10));

        // Bob's own line item went to Carl (another certification and task): refused, left undecided
        long bobItem = user("BOB");
        assertThrows(CertificationEntityNotFoundException.class, () -> service.certifyUsers(cert, task, List.of(bobItem), 2, "me"));
        assertThrows(CertificationEntityNotFoundException.class, () -> service.certifyRemainingUserContent(cert, task, List.of(bobItem), "me"));
        // nor may Bob decide in Carl's task (the authorization engine: only the task's reviewer)
        long carlsCert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE CERTIFIER_ID = ?", carl).get(0));
        String carlsTask = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE REVIEWER_ID = ?", carl).get(0);
        assertThrows(AccessDeniedException.class, () -> service.certifyUsers(carlsCert, carlsTask, List.of(bobItem), 1, "me"));
        assertThrows(AccessDeniedException.class, () -> service.certifyUserEntitlements(carlsCert, carlsTask, bobItem,
            Set.of(detail("CERTDS_USER_ROLE_ASGN", bobItem)), null, null, 1, null, "me"));
        // Both refused calls wrote nothing: the line item and its role decision remain null.
        assertEquals(List.of("null null"), RoleFixture.rows("SELECT WORKS_FOR_ME, LAST_ACTION FROM CERTD_USER WHERE ENTITY_ID = ?", bobItem));
        assertEquals(List.of("null"), RoleFixture.rows("SELECT CERTIFIED FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?", bobItem));

        // phase two: Bob's tasks as the owner of Mail's accounts and of Admins' grants
        service.completeCertificationTask(cert, task, null);
        // Account decisions (type 6) and grant decisions (type 7) sit in separate phase-two tasks.
        String accounts = RoleFixture.rows("SELECT DISTINCT TASK_UID FROM CERT_TASK_ACTION WHERE CERT_STATE = 20 AND ENTITY_TYPE = 6").get(0);
        String grants = RoleFixture.rows("SELECT DISTINCT TASK_UID FROM CERT_TASK_ACTION WHERE CERT_STATE = 20 AND ENTITY_TYPE = 7").get(0);
        // Mail is the only application instance in the certification, so its id is the first row.
        long mailItem = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERTS_APP_INST").get(0));
        // Decides every Mail account at once with 2 "p2 gone", replacing the phase-one account
        // decisions.
        service.certifyUserCertPh2Pg1Items(cert, accounts, Set.of(), Set.of(mailItem), Set.of(), 2, null, "p2 gone");
        // Approving Dave's account turns its decision to 1 while leaving the comment "p2 gone", as
        // his expected row shows.
        service.approveUserEntitlements(cert, accounts, dave, null, Set.of(detail("CERTD_USER_ACCT", dave)), null, null);
        service.certifyUserCertPh2Pg2Items(cert, grants, mail.admins, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION,
            new SearchCriteria("userName", "DAVE", SearchCriteria.Operator.EQUAL), 2, null, "p2 dave");
        // Null criteria reach the grants still undecided in phase two, Ann's and Erin's; Dave's
        // keeps 2 "p2 dave".
        service.certifyRemainingUserCertPh2Pg1ItemContent(cert, grants, (SearchCriteria) null, 1, null, "p2 rest");
        assertEquals(List.of("ANN 5 seen her 3 seen TRUE 2 p2 gone 1 p2 rest", "DAVE 5 the rest 1 role ok FALSE 1 p2 gone 2 p2 dave",
            "ERIN 4 not sure 4 not sure FALSE 2 p2 gone 1 p2 rest"), RoleFixture.rows(DECISIONS, cert));
        // Six phase-two entries: three account and three grant decisions.
        assertEquals(List.of("6:2", "6:1", "6:2", "7:1", "7:2", "7:1"), RoleFixture.rows(ACTIONS, cert, 20));
    }

    /**
     * The first line item whose reviewed user has this login; throws IndexOutOfBoundsException if
     * none exists.
     */
    private static long user(String login) throws Exception {
        return Long.parseLong(RoleFixture.rows("SELECT d.ENTITY_ID FROM CERTD_USER d JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE u.USERNAME = ?", login).get(0));
    }

    /**
     * The first row of the given child table under a user line item; the table names come only
     * from constants in this class.
     */
    private static long detail(String table, long userItem) throws Exception {
        return Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM " + table + " WHERE PARENT_ENTITY_ID = ?", userItem).get(0));
    }
}
