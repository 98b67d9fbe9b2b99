/*
 * Gives CID two Mail accounts, one named and one with no login. It checks that an aggregation with
 * a null account scan scope throws before writing the user's risk. It then checks that listing
 * accounts drops the unnamed account and records a message naming its form in the creation
 * context.
 */
package oracle.iam.oimcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Refusals: a run without an account scan scope writes nothing; an account without a name is left out and noted. */
class RiskRefusalsTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("riskrefusals");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void refuses() throws Exception {
        RiskFixture mail = new RiskFixture();
        long cid = Long.parseLong(RoleFixture.createUser("CID"));
        long named = mail.account(cid, "cid", mail.provisioned, "Request");
        mail.account(cid, null, mail.provisioned, "Request");

        RiskContext noScope = new RiskContext();
        noScope.setAccountScanScope(null);
        assertThrows(RuntimeException.class, () -> Platform.getService(RiskAggregationService.class)
            .aggregateRiskForUsers(List.of(cid), new ArrayList<Exception>(), noScope));
        // Both the summary and its update date are still null, so nothing was written before the
        // refusal.
        assertEquals(List.of("null null"), RoleFixture.rows("SELECT USR_SUMMARY_RISK, USR_RISK_UPDATE_DATE FROM USR WHERE USR_KEY = ?", cid));

        CertificationCreationContext context = new CertificationCreationContext();
        // This three-argument form takes the context that collects the messages.
        Map<Long, List<Account>> accounts = Platform.getService(AccountService.class).getUserAccountsMap(List.of(cid), 0, context);
        assertEquals(List.of(named), accounts.get(cid).stream().map(Account::getId).toList());
        // The message carries the form table UD_MAIL in brackets.
        assertEquals(List.of("IAM-8020026 [UD_MAIL]"), context.getMessages());
    }
}
