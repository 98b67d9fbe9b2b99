/*
 * On a server started without extra settings, checks membership rules end to end. Setting a rule
 * stores it on ACT, the preview and OrgMgrUtil both evaluate it, users created later who match get
 * rule-based ORG_USER_MEMBERSHIPS rows, and a user changed away drops out. A rule set with the
 * three-argument call is applied to existing users at once. A role just created through
 * RoleManager is reported available to organization 1. Every available-roles call is refused with
 * UnsupportedOperationException carrying IAM-3051323.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * An organization's membership rule makes the users it matches members; the roles
 * available to an organization are those published to it, and available-roles rules are refused
 * while users are kept in the database (IAM-3051323), as the service does.
 */
class OrganizationRulesTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("orgrule");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Last name equal to Smith, used both as the stored rule and as the preview rule.
     */
    static final SearchRule SMITHS = new SearchRule("Last Name", "Smith", SearchCriteria.Operator.EQUAL);

    @Test
    void membershipRuleMakesMatchingUsersMembers() throws Exception {
        String smiths = OrgFixture.createOrg("Smith Family", null);
        // OLDSMITH exists before the rule is set, so it can only be found by preview and
        // evaluation, not at creation.
        String old = ServerFixture.createUser("OLDSMITH", "Smith", 1L);
        OrgFixture.orgs().setUserMembershipRule(smiths, SMITHS);
        assertEquals(List.of("(Last Name EQUAL Smith)"), OrgFixture.rows("SELECT ACT_USER_MEMBERSHIP_RULE FROM ACT WHERE ACT_KEY = ?", smiths));
        assertEquals("(Last Name EQUAL Smith)", SearchRuleUtils.getSearchRuleString(OrgFixture.orgs().getUserMembershipRule(smiths), "User"));
        Set<String> usrKey = new HashSet<String>(Set.of("usr_key"));
        assertEquals(Set.of(old), OrganizationQueriesTest.keys(OrgFixture.orgs().previewDynamicUserMembership(smiths, SMITHS, usrKey, null)));
        // OrgMgrUtil gives the same match as the preview; unlike the preview it still answers when
        // called as OLDSMITH below.
        assertEquals(Set.of(old), OrganizationQueriesTest.keys(OrgMgrUtil.evaluateUserMembership(SMITHS, usrKey, null, smiths, false)));
        Platform.signIn("OLDSMITH");
        try {
            // As a plain user the preview is refused with IAM-3054125, while the utility on the
            // next line still returns the match.
            assertEquals("IAM-3054125", assertThrows(AccessDeniedException.class, () -> OrgFixture.orgs().previewDynamicUserMembership(smiths, SMITHS, usrKey, null)).getErrorCode());
            assertEquals(Set.of(old), OrganizationQueriesTest.keys(OrgMgrUtil.evaluateUserMembership(SMITHS, usrKey, null, smiths, false)));
        } finally {
            // Back to SYSADMIN even on failure, so the user creations that follow run as
            // administrator.
            Platform.signIn("SYSADMIN");
        }

        // TOMSMITH, created after the rule, gets a row with OUM_RULE_BASED 1; KIMJONES does not
        // match and gets no row.
        String tom = ServerFixture.createUser("TOMSMITH", "Smith", 1L);
        String kim = ServerFixture.createUser("KIMJONES", "Jones", 1L);
        assertEquals(List.of("1"), OrgFixture.rows("SELECT OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ? AND USR_KEY = ?", smiths, tom));
        assertEquals(List.of(), OrgFixture.rows("SELECT OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ? AND USR_KEY = ?", smiths, kim));
        assertTrue(OrgFixture.orgs().isUserMemberOf(smiths, tom));
    }

    @Test
    void membershipRuleSetNowIsEvaluated() throws Exception {
        String browns = OrgFixture.createOrg("Brown Family", null);
        String ann = ServerFixture.createUser("ANNBROWN", "Brown", 1L);
        String bob = ServerFixture.createUser("BOBBROWN", "Brown", 1L);
        ServerFixture.createUser("KIMGREEN", "Green", 1L);
        // ORDER BY USR_KEY fixes the row order, so the expected lists can be compared directly.
        String members = "SELECT USR_KEY, OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ? ORDER BY USR_KEY";
        // With false as the third argument the rule is applied to users who already exist: both
        // Browns get rule-based rows and KIMGREEN gets none.
        OrgFixture.orgs().setUserMembershipRule(browns, new SearchRule("Last Name", "Brown", SearchCriteria.Operator.EQUAL), false);
        assertEquals(List.of(ann + " 1", bob + " 1"), OrgFixture.rows(members, browns));

        // one changed away leaves; a new rule set now adds and removes
        assertEquals("COMPLETED", ServerFixture.run("MODIFY", bob, Map.of("Last Name", "Black")));
        // Changing bob's last name to Black re-evaluates the rule and removes his row.
        assertEquals(List.of(ann + " 1"), OrgFixture.rows(members, browns));
        OrgFixture.orgs().setUserMembershipRule(browns, new SearchRule("Last Name", "Black", SearchCriteria.Operator.EQUAL), false);
        // Replacing the rule both adds bob, who now matches, and removes ann, who no longer does.
        assertEquals(List.of(bob + " 1"), OrgFixture.rows(members, browns));
    }

    @Test
    void rolesAvailableToAnOrganization() throws Exception {
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, "Clerks");
        String clerks = Platform.getService(RoleManager.class).create(role).getEntityId();
        // The role is created with only a name, yet organization 1 already has it available.
        assertEquals(Set.of(clerks), OrganizationQueriesTest.keys(OrgFixture.orgs().getRolesAvailableToOrganization("1", null, null, null)));

        SearchRule rule = new SearchRule(RoleManagerConstants.ROLE_NAME, "Clerks", SearchCriteria.Operator.EQUAL);
        // Each of the four calls runs on its own, so one refusal cannot hide another.
        for (Executable refused : List.<Executable>of(
                () -> OrgFixture.orgs().setAvailableRolesRule("1", rule),
                () -> OrgFixture.orgs().previewDynamicAvailableRoles("1", rule, null, null),
                () -> OrgFixture.orgs().isRoleAvailableTo("1", clerks),
                () -> OrgFixture.orgs().isRoleDynamicallyAvailableTo("1", clerks))) {
            // UnsupportedOperationException has no error-code getter, so the code is checked as
            // the message prefix.
            assertTrue(assertThrows(UnsupportedOperationException.class, refused).getMessage().startsWith("IAM-3051323"));
        }
    }
}
