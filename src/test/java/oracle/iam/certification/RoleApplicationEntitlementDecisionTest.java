/*
 * Tests that a reviewer's decisions on role, application-instance and entitlement certifications
 * land in both the decision rows and the task's action rows. Each test creates the certification
 * as SYSADMIN with another user as reviewer, then signs in as that reviewer. It reads the
 * certification id, task and item ids by SQL and calls CertificationService with a decision,
 * optional end date and comment. Comment-only calls overwrite the comment an earlier decision
 * left. Checks run SQL over the decision tables and over CERT_TASK_ACTION through actions.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The reviewer certifies, revokes, abstains, certifies with an end date and comments on the
 * items of role, application-instance and data-owner certifications; the decision rows and the
 * task's actions hold the decisions.
 */
class RoleApplicationEntitlementDecisionTest {

    /**
     * Shared by all tests; supplies the app, its provisioned status and the admins and readers
     * entitlements.
     */
    static RiskFixture mail;
    /**
     * 180 × 86,400,000 ms = 15,552,000,000 ms ahead of class load. The L suffix keeps the product
     * a long, beyond the int range. The same value is passed as end date and compared in SQL,
     * where an equal stored date gives TRUE.
     */
    static final Timestamp JUNE = new Timestamp(System.currentTimeMillis() + 180L * 86400000L);

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certdecideother");
        Platform.signIn("SYSADMIN");
        mail = new RiskFixture();
    }

    /**
     * Each test switches to its reviewer partway through, so this puts the next test back under
     * SYSADMIN.
     */
    @BeforeEach
    void admin() throws Exception {
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void decidesOnRoleMembersAndPolicies() throws Exception {
        long kim = Long.parseLong(RoleFixture.createUser("KIM"));
        long lou = Long.parseLong(RoleFixture.createUser("LOU"));
        long max = Long.parseLong(RoleFixture.createUser("MAX"));
        String clerks = RoleFixture.createRole("Clerks");
        RoleFixture.roles().grantRole(clerks, new HashSet<String>(Set.of(String.valueOf(kim), String.valueOf(lou))));
        // an access policy of the role that gives Mail with the entitlement Readers
        long policy = RiskFixture.insert("INSERT INTO POL (POL_NAME) VALUES ('Clerks mail')");
        // Links the policy to Clerks, so the role certification lists it under the role.
        RiskFixture.insert("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (?, ?)", policy, Long.valueOf(clerks));
        // The policy's object is the one behind the mail app instance.
        RiskFixture.insert("INSERT INTO POP (POL_KEY, OBJ_KEY) SELECT ?, OBJ_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = ?", policy, mail.app);
        // The field value is the Readers entitlement code, which makes Readers appear as the
        // policy's entitlement item.
        RiskFixture.insert("INSERT INTO POF (POL_KEY, OBJ_KEY, SDK_KEY, POF_FIELD_NAME, POF_FIELD_VALUE)"
            + " SELECT ?, OBJ_KEY, SDK_KEY, 'UD_MAIL_GRP_NAME', ENT_CODE FROM ENT_LIST WHERE ENT_LIST_KEY = ?", policy, mail.readers);
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedRoleIds(List.of(Long.valueOf(clerks)));
        config.setCertifyRoleMembers(true);
        config.setCertifyRolePolicies(true);
        assertEquals("3", UserCertificationCreationTest.create("Clerks review", 12, max, config));

        // Decisions are made as MAX, which is what CERTIFIED_BY shows below.
        Platform.signIn("MAX");
        long cert = id("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Clerks%'");
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        long role = id("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", cert);
        long kimItem = id("SELECT M.ENTITY_ID FROM CERTDS_USER_ROLE_ASGN M JOIN CERTS_USER U ON U.ID = M.USER_ID WHERE M.CERT_ID = ? AND U.USERNAME = 'KIM'", cert);
        long readers = id("SELECT ENTITY_ID FROM CERTD_POL_ENT_DEFN WHERE CERT_ID = ?", cert);
        CertificationService service = service();
        // Decision 3 with the JUNE end date; the comment is replaced by the next call.
        service.updateSelectedRoleMemberStatus(cert, task, role, Set.of(kimItem), 3, JUNE, "until June");
        service.updateSelectedRoleMemberComments(cert, task, role, Set.of(kimItem), "temporary");
        // The empty set leaves the policy itself alone and decides only the Readers entitlement.
        service.updateSelectedRolePolicyStatus(cert, task, role, Set.of(), Set.of(readers), 4, null, "ask IT");
        service.updateSelectedRolePolicyComments(cert, task, role, Set.of(), Set.of(readers), "ask IT first");
        // Decides the items still open: LOU's membership and the policy, both with 1 and "the
        // rest".
        service.certifyRemainingRoleContent(cert, task, List.of(role), "the rest");
        service.certifyRoles(cert, task, List.of(role), 1, "fine");
        service.updateRoleCertificationComments(cert, task, List.of(role), "fine role");

        // KIM keeps decision 3 with the new comment and an end date equal to JUNE. LOU's row shows
        // null for both the date check and CERTIFIED_BY.
        assertEquals(List.of("KIM 3 temporary TRUE MAX", "LOU 1 the rest null null"), RoleFixture.rows("SELECT U.USERNAME, M.CERTIFIED, M.COMMENTS,"
            + " M.STATUS_END_DATE = ?, M.CERTIFIED_BY FROM CERTDS_USER_ROLE_ASGN M JOIN CERTS_USER U ON U.ID = M.USER_ID WHERE M.CERT_ID = ? ORDER BY 1", JUNE, cert));
        // UNION ALL puts the policy row and its entitlement row into one list: the policy decided
        // by the remaining-content call, Readers with decision 4 and the replaced comment.
        assertEquals(List.of("Clerks mail 1 the rest", "Readers 4 ask IT first"), RoleFixture.rows("SELECT P.POLICY_NAME, D.CERTIFIED, D.COMMENTS"
            + " FROM CERTD_ROLE_POLICY D JOIN CERTS_POLICY P ON P.ID = D.POLICY_ID WHERE D.CERT_ID = ? UNION ALL SELECT A.ATTRIBUTE_VALUE, D.CERTIFIED, D.COMMENTS"
            + " FROM CERTD_POL_ENT_DEFN D JOIN CERTS_POL_ENT_DEFN A ON A.ID = D.POLICY_ATTRIBUTE_ID WHERE D.CERT_ID = ?", cert, cert));
        assertEquals(List.of("1 fine role MAX"), RoleFixture.rows("SELECT CERTIFIED, COMMENTS, CERTIFIED_BY FROM CERTD_ROLE WHERE CERT_ID = ?", cert));
        // the task's actions on the role (3), its members (5), its policy (9) and the policy's entitlement (10)
        assertEquals(List.of("3 1 fine", "5 1 the rest", "5 3 temporary", "9 1 the rest", "10 4 ask IT first"), actions(task));
    }

    @Test
    void decidesOnApplicationInstanceAccountsAndEntitlements() throws Exception {
        long nat = Long.parseLong(RoleFixture.createUser("NAT"));
        long olga = Long.parseLong(RoleFixture.createUser("OLGA"));
        long pat = Long.parseLong(RoleFixture.createUser("PAT"));
        // Nat's account also holds Admins, so the certification has one entitlement grant; Olga's
        // has none.
        RiskFixture.grant(nat, mail.account(nat, "nat", mail.provisioned, "Request"), mail.admins, "Request");
        mail.account(olga, "olga", mail.provisioned, "Request");
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(nat, olga));
        config.setSelectedAppInstanceIds(List.of(mail.app));
        config.setCertifyAccountsWithNoAttributes(true);
        assertEquals("3", UserCertificationCreationTest.create("Mail accounts", 16, pat, config));

        Platform.signIn("PAT");
        long cert = id("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Mail accounts%'");
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        long app = id("SELECT ENTITY_ID FROM CERTD_APP_INST WHERE CERT_ID = ?", cert);
        String account = "SELECT D.ENTITY_ID FROM CERTD_USER_ACCT D JOIN CERTS_ACCOUNT A ON A.ID = D.ACCOUNT_ID WHERE D.CERT_ID = ? AND A.ACCOUNT_NAME = ?";
        long natAccount = id(account, cert, "nat");
        long olgaAccount = id(account, cert, "olga");
        long natAdmins = id("SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ?", cert);
        CertificationService service = service();
        // Decision 2 on Olga's account and Nat's Admins grant together.
        service.certifyApplicationInstanceEntitlements(cert, task, app, Set.of(olgaAccount), Set.of(natAdmins), 2, null, "not needed");
        // Decision 3 with an end date on Nat's account, in a call that decides no grant.
        service.certifyApplicationInstanceEntitlements(cert, task, app, Set.of(natAccount), Set.of(), 3, JUNE, "until June");
        // Replaces the comments on Nat's account and the Admins grant only, so Olga keeps "not
        // needed".
        service.updateApplicationInstanceEntitlementComments(cert, task, app, Set.of(natAccount), Set.of(natAdmins), "checked");
        service.certifyApplicationInstances(cert, task, 4, Set.of(app), "unsure");

        assertEquals(List.of("nat 3 checked TRUE PAT", "olga 2 not needed null PAT"), RoleFixture.rows("SELECT A.ACCOUNT_NAME, D.CERTIFIED, D.COMMENTS,"
            + " D.STATUS_END_DATE = ?, D.CERTIFIED_BY FROM CERTD_USER_ACCT D JOIN CERTS_ACCOUNT A ON A.ID = D.ACCOUNT_ID WHERE D.CERT_ID = ? ORDER BY 1", JUNE, cert));
        assertEquals(List.of("2 checked"), RoleFixture.rows("SELECT CERTIFIED, COMMENTS FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ?", cert));
        assertEquals(List.of("4 unsure PAT"), RoleFixture.rows("SELECT CERTIFIED, COMMENTS, CERTIFIED_BY FROM CERTD_APP_INST WHERE CERT_ID = ?", cert));
        // the task's actions on the accounts (6), the entitlement grant (7) and the application instance (8)
        assertEquals(List.of("6 2 not needed", "6 3 checked", "7 2 checked", "8 4 unsure"), actions(task));
    }

    @Test
    void decidesOnEntitlementUsers() throws Exception {
        long quin = Long.parseLong(RoleFixture.createUser("QUIN"));
        long rosa = Long.parseLong(RoleFixture.createUser("ROSA"));
        long tom = Long.parseLong(RoleFixture.createUser("TOM"));
        RiskFixture.grant(quin, mail.account(quin, "quin", mail.provisioned, "Request"), mail.readers, "Request");
        RiskFixture.grant(rosa, mail.account(rosa, "rosa", mail.provisioned, "Request"), mail.readers, "Request");
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedEntitlementIds(List.of(mail.readers));
        // Type 32 with a selected entitlement; TOM reviews who holds Readers.
        assertEquals("3", UserCertificationCreationTest.create("Readers review", 32, tom, config));

        Platform.signIn("TOM");
        long cert = id("SELECT ID FROM CERT_CERTS WHERE NAME LIKE 'Readers%'");
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", cert).get(0);
        long readers = id("SELECT ENTITY_ID FROM CERTD_ENT_DEFN WHERE CERT_ID = ?", cert);
        CertificationService service = service();
        // The filter on userName narrows the decision to ROSA's holding, so QUIN stays undecided.
        service.certifyEntitlementUsersWithFilter(cert, task, readers, Map.of("userName", "ROSA"), 2, null, "left");
        service.updateEntitlementUserCommentsWithFilter(cert, task, readers, Map.of("userName", "ROSA"), "left in May");
        // Decision 5 on the entitlement is stored in BELONGS_TO_ME rather than in a CERTIFIED
        // column, as the check below reads it.
        service.certifyEntitlements(cert, task, 5, Set.of(readers), "mine");
        service.updateEntitlementCertificationComments(cert, task, Set.of(readers), "mine indeed");

        assertEquals(List.of("QUIN null null", "ROSA 2 left in May"), RoleFixture.rows("SELECT U.USERNAME, G.CERTIFIED, G.COMMENTS"
            + " FROM CERTDS_ENT_ASGN G JOIN CERTS_USER U ON U.ID = G.USER_ID WHERE G.CERT_ID = ? ORDER BY 1", cert));
        assertEquals(List.of("5 mine indeed TOM"), RoleFixture.rows("SELECT BELONGS_TO_ME, COMMENTS, CERTIFIED_BY FROM CERTD_ENT_DEFN WHERE CERT_ID = ?", cert));
        // the task's actions on the entitlement (11) and its holders (12)
        assertEquals(List.of("11 5 mine", "12 null null", "12 2 left in May"), actions(task));
    }

    static CertificationService service() {
        // Fetched anew on each call, so it runs as whoever is signed in at that moment.
        return Platform.getService(CertificationService.class);
    }

    /** The task's actions: entity type, action, comments. */
    static List<String> actions(String task) throws Exception {
        // The expected lists put 9 before 10, so ENTITY_TYPE sorts as a number. NULLS FIRST puts
        // undecided actions ahead of decided ones of the same type.
        return RoleFixture.rows("SELECT ENTITY_TYPE, ACTION, ACTION_COMMENTS FROM CERT_TASK_ACTION WHERE TASK_UID = ? ORDER BY 1, 2 NULLS FIRST", task);
    }

    static long id(String sql, Object... args) throws Exception {
        // First column of the first row as a long; an empty result throws.
        return Long.parseLong(RoleFixture.rows(sql, args).get(0));
    }
}
