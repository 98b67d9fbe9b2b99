/*
 * Builds the Mail fixture with two users, ann holding a provisioned account by request with the
 * Admins entitlement and bob a disabled account with Readers, then queries AccountService for
 * accounts per user, per application instance and per entitlement. It also filters entitlement
 * values by item risk. The server starts before the test and stops after it, so the rows made here
 * are the only accounts it holds.
 */
package oracle.iam.oimcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A user's accounts with their entitlements, accounts by application instance and by entitlement, the high-risk filter. */
class AccountDataTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("accountdata");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void answersFromTheAccountRows() throws Exception {
        RiskFixture mail = new RiskFixture();
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        long annMail = mail.account(ann, "ann", mail.provisioned, "Request");
        long bobMail = mail.account(bob, "bob", mail.disabled, "AdminDirect");
        RiskFixture.grant(ann, annMail, mail.admins, "Request");
        RiskFixture.grant(bob, bobMail, mail.readers, "AdminDirect");
        AccountService accounts = Platform.getService(AccountService.class);

        // Each account carries its entitlement values with their catalog risk; Admins was rated 7
        // by RiskFixture, and that is the item risk read back below.
        Map<Long, List<Account>> all = accounts.getUserAccountsMap(List.of(ann, bob), 0, null, 1, null);
        Account annAccount = all.get(ann).get(0);
        assertEquals(List.of(annMail, "ann", "Mail", 1), List.of(annAccount.getId(), annAccount.getName(),
            annAccount.getAppInstance().getName(), annAccount.getProvisioningMethod()));
        assertEquals("Admins", annAccount.getAttributeValues().get(0).getAttributeValue());
        assertEquals(7, annAccount.getAttributeValues().get(0).getItemRisk());
        // With 2 in place of 1 as the fourth argument only ann's key remains; ann's account is the
        // Provisioned one and bob's the Disabled one.
        assertEquals(Set.of(ann), accounts.getUserAccountsMap(List.of(ann, bob), 0, null, 2, null).keySet());

        Map<Long, List<Account>> inMail = accounts.getUserAccountsMapByAppInstanceIds(List.of(ann, bob), List.of(mail.app), 0, null, 2);
        assertEquals(List.of(annMail), inMail.get(ann).stream().map(Account::getId).toList());
        // bob gets no entry at all rather than an empty list.
        assertEquals(null, inMail.get(bob));

        Map<String, List<Account>> byEntitlement = accounts.getAccountsMapByEntitlementIds(List.of(mail.admins, mail.readers), mail.app, 1, null);
        // Keys of this map join the entitlement key and the application instance key with an @.
        assertEquals(List.of(bobMail), byEntitlement.get(mail.readers + "@" + mail.app).stream().map(Account::getId).toList());
        assertEquals(List.of(annMail), accounts.getAccountsByAttributeValue(mail.admins, mail.app, null).stream().map(Account::getId).toList());

        IDCEndPointAttributeValue admins = new IDCEndPointAttributeValue();
        admins.setIamAttributeValueId(mail.admins);
        IDCEndPointAttributeValue readers = new IDCEndPointAttributeValue();
        readers.setIamAttributeValueId(mail.readers);
        // Only Admins is kept: its catalog risk is 7, while Readers has no risk in the catalog.
        assertEquals(List.of(admins), accounts.filterHighItemAttributeValueIds(List.of(admins, readers)));
    }
}
