/*
 * Gives ann the role Auditors (risk 7), a provisioned Mail account by request and the Admins
 * grant. Bob gets the unrated role Clerks, a disabled account by reconciliation with the Readers
 * grant, and a last certification decision. Both users are then aggregated twice: once with the
 * scan limited to active accounts, then bob alone with a fresh context that also covers his
 * disabled account. Each run writes risks to USR, OIU, ENT_ASSIGN and USG, read back with the
 * queries below, and takes a list for problems, which stays empty here.
 */
package oracle.iam.oimcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The risks of two users' role grants, accounts and entitlement grants and of the users
 * (default configuration: unrated items medium 5, request low 3, reconciliation high 7, certified
 * low 3, never certified medium 5); active accounts only, then all.
 */
class RiskAggregationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("riskaggregation");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void aggregatesTheRisksOfTwoUsers() throws Exception {
        RiskFixture mail = new RiskFixture();
        String auditors = RoleFixture.createRole("Auditors");
        String clerks = RoleFixture.createRole("Clerks");
        RiskFixture.catalog("Role", Long.parseLong(auditors), "Auditors", 7);
        RiskFixture.catalog("Role", Long.parseLong(clerks), "Clerks", null);
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        RoleFixture.roles().grantRole(auditors, new HashSet<String>(Set.of(String.valueOf(ann))));
        RoleFixture.roles().grantRole(clerks, new HashSet<String>(Set.of(String.valueOf(bob))));
        long annMail = mail.account(ann, "ann", mail.provisioned, "Request");
        long bobMail = mail.account(bob, "bob", mail.disabled, "Reconciliation");
        long annAdmin = RiskFixture.grant(ann, annMail, mail.admins, "Request");
        long bobReader = RiskFixture.grant(bob, bobMail, mail.readers, "AdminDirect");
        // The decision is keyed by user and account, so it changes bob's account row but, as the
        // second run shows, not his entitlement grant's certification risk.
        RiskFixture.run("INSERT INTO CERT_LAST_DECISION (IAM_USER_ID, IAM_ACCOUNT_ID, LAST_DECISION) VALUES (?, ?, 1)", bob, bobMail);
        RiskAggregationService risks = Platform.getService(RiskAggregationService.class);
        RiskContext active = new RiskContext();
        active.setAccountScanScope(RiskContext.AccountScanScope.ACTIVE_ACCOUNTS);
        List<Exception> problems = new ArrayList<Exception>();

        risks.aggregateRiskForUsers(List.of(ann, bob), problems, active);

        String usr = "SELECT USR_SUMMARY_RISK, USR_ROLE_SUMMARY_RISK, USR_ACCOUNT_SUMMARY_RISK, USR_ENTITLEMENT_SUMMARY_RISK,"
            + " USR_HAS_HIGH_RISK_ROLE, USR_HAS_HIGH_RISK_RESOURCE, USR_HAS_HIGH_RISK_ENTITLEMENT, USR_HAS_HIGH_RISK_PROV_METH FROM USR WHERE USR_KEY = ?";
        String oiu = "SELECT OIU_ITEM_RISK, OIU_PROV_MECH_RISK, OIU_LAST_CERT_DECISION, OIU_LAST_CERT_RISK, OIU_SUMMARY_RISK FROM OIU WHERE OIU_KEY = ?";
        String ent = "SELECT ENT_ASSIGN_ITEM_RISK, ENT_ASSIGN_PROV_MECH_RISK, ENT_ASSIGN_LAST_CERT_RISK, ENT_ASSIGN_SUMMARY_RISK FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?";
        assertEquals(List.of(), problems);
        // In every row checked here the summary is the largest of its parts: ann's 7 comes from
        // the Auditors role and the Admins grant, beating her account's 5. The flags are 1 where
        // the matching part is at 7.
        assertEquals(List.of("7 7 5 7 1 0 1 0"), RoleFixture.rows(usr, ann));
        // Mail is unrated (5), request gives 3, never certified gives 5, so the summary is max(5,
        // 3, 5) = 5.
        assertEquals(List.of("5 3 null 5 5"), RoleFixture.rows(oiu, annMail));
        assertEquals(List.of("7 3 5 7"), RoleFixture.rows(ent, annAdmin));
        assertEquals(List.of("7 null 5 7"), RoleFixture.rows("SELECT USG_ITEM_RISK, USG_PROV_MECH_RISK, USG_LAST_CERT_RISK,"
            + " USG_SUMMARY_RISK FROM USG WHERE USR_KEY = ?", ann));
        // bob's disabled account is skipped in the active-only run, so only his unrated role's 5
        // counts and his account row stays empty.
        assertEquals(List.of("5 5 null null 0 0 0 0"), RoleFixture.rows(usr, bob));
        assertEquals(List.of("null null null null null"), RoleFixture.rows(oiu, bobMail));
        assertEquals(Set.of(ann), Platform.getService(UserService.class).filterHighRiskSummaryUserIds(Set.of(ann, bob)));

        risks.aggregateRiskForUsers(List.of(bob), problems, new RiskContext());

        // Now the account counts: reconciliation's 7 raises bob's account and summary to 7 and
        // sets the provisioning-method flag.
        assertEquals(List.of("7 5 7 5 0 0 0 1"), RoleFixture.rows(usr, bob));
        // Item 5, reconciliation 7, the inserted decision 1 with certified risk 3; summary max(5,
        // 7, 3) = 7.
        assertEquals(List.of("5 7 1 3 7"), RoleFixture.rows(oiu, bobMail));
        // Readers is unrated and this grant was never certified, giving 5 for both; AdminDirect
        // gives 5 as well.
        assertEquals(List.of("5 5 5 5"), RoleFixture.rows(ent, bobReader));
    }
}
