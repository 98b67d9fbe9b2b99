/*
 * Runs one full review of a single user certification and checks the events that both action
 * histories report for it. The server starts once for the class with the admin signed in. The test
 * creates users, a role membership and an account for Ann, then creates a certification that Bob
 * reviews. It reads the generated ids back from the certification tables. Signed in as Bob, it
 * drives the review from a detail decision through delegation, undelegation, certifying the rest,
 * claiming and sign-off. describe flattens each event to a string, so each ordered history is
 * compared in a single assertion.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The line-item and detail action histories list a certification's events in order. */
class CertificationAuditTrailTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once before the test, and the admin session it opens is used for all of the setup
        // calls.
        ServerFixture.start("certaudit");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void historiesListTheEventsInOrder() throws Exception {
        // Supplies the account values and the admins entitlement granted to Ann below.
        RiskFixture mail = new RiskFixture();
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        long dan = Long.parseLong(RoleFixture.createUser("DAN"));
        // Ann gets a role membership and an account with an entitlement, so her line item has a
        // role detail that can be decided on its own.
        RoleFixture.roles().grantRole(RoleFixture.createRole("Tellers"), new HashSet<String>(Set.of(String.valueOf(ann))));
        RiskFixture.grant(ann, mail.account(ann, "ann", mail.provisioned, "Request"), mail.admins, "Request");
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedUserIds(List.of(ann));
        config.setAllowDelegation(true);
        // The creation result is checked first, so a failed creation stops the test before the row
        // lookups below.
        assertEquals("3", UserCertificationCreationTest.create("Audit trail", 3, bob, config));
        // The ids are read back from the tables. Each query takes the first row, so it relies on
        // Bob reviewing a single certification that holds a single user item.
        long cert = Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE CERTIFIER_ID = ?", bob).get(0));
        String task = RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE REVIEWER_ID = ?", bob).get(0);
        long item = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", cert).get(0));
        // This role assignment under Ann's line item is the detail passed to
        // certifyUserEntitlements and to the detail history.
        long role = Long.parseLong(RoleFixture.rows("SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?", item).get(0));

        // The review calls run as Bob, the certifier, so Bob is the actor recorded in their
        // events.
        Platform.signIn("BOB");
        CertificationService service = Platform.getService(CertificationService.class);
        // Decides only the role detail, with a comment. The later certifyRemainingUserContent
        // covers what this call leaves undecided.
        service.certifyUserEntitlements(cert, task, item, Set.of(role), null, null, 2, null, "not a teller");
        service.delegateItems(cert, task, dan, List.of(item), List.of(), List.of(), List.of(), "please check");
        service.unDelegateItems(cert, task, List.of(item), List.of(), List.of(), List.of(), "back to me");
        service.certifyRemainingUserContent(cert, task, List.of(item), "the rest");
        // This claim is made on the user item itself, which is why the expected detail history
        // lacks its event.
        service.certifyUsers(cert, task, List.of(item), CertificationConstants.LINE_ITEM_CLAIMED, "done");
        service.completeCertificationTask(cert, task, null);

        List<IDCActionHistory> lineItem = service.getLineItemActionHistory(cert, task, item);
        List<IDCActionHistory> detail = service.getLineItemDetailActionHistory(cert, task, item, role, CertificationConstants.EntityType.USER_ROLE);
        // created (scheduler, certification server), revoked, delegated, undelegated, the rest, claimed, signed off, closed
        assertEquals(List.of("1 1>" + bob, "15 -2>" + bob, "9 " + bob + ">null not a teller", "6 " + bob + ">" + dan + " please check",
            "7 " + bob + ">" + dan + " back to me", "8 " + bob + ">null the rest", "4 " + bob + ">null done", "26 " + bob + ">null done",
            "13 " + bob + ">null", "14 " + bob + ">null"), describe(lineItem));
        // the role's history: the same, but the user-only claim
        assertEquals(describe(lineItem).stream().filter(e -> !e.startsWith("4 ")).toList(), describe(detail));
    }

    /**
     * Builds "action actor>recipient" for each event and adds " comments" only when comments are
     * non-null. A null recipient prints as the word null.
     */
    private static List<String> describe(List<IDCActionHistory> events) {
        return events.stream().map(e -> (e.getAction() + " " + e.getActorId() + ">" + e.getRecipientId()
            + (e.getComments() == null ? "" : " " + e.getComments()))).toList();
    }
}
