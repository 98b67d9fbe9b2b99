/*
 * Starts one server that keeps users in the directory and shares it across both tests. The first
 * test previews an organization's available-roles rule, first as SYSADMIN and then as a plain
 * user, stores the rule on the ACT row and evaluates it through the rule engine. It then reads the
 * resulting ORG_AVAILABLE_ROLES row back through the manager's queries. The second test sets one
 * rule on two organizations and checks the single directory search base derived from their users.
 * Sign-in is switched back to SYSADMIN in a finally block, so a failed assertion never leaves
 * later calls running as a plain user.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the directory the users' store (DIRECTORY), an organization's available-roles rule is set,
 * previewed and evaluated, the roles it makes available kept, and the organization answers whether a
 * role is available to it.
 */
class DirectoryOrganizationRolesTest {

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        // With DIRECTORY as the data provider mode, the available-roles calls are served here,
        // whereas in OrganizationRulesTest, started without this setting, the same calls throw
        // UnsupportedOperationException.
        settings.setProperty("dataProviderMode", "DIRECTORY");
        ServerFixture.start("directoryorgroles", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void availableRolesRule() throws Exception {
        String clerks = RoleFixture.createRole("Clerks");
        String tellers = RoleFixture.createRole("Tellers");
        String branch = OrgFixture.createOrg("Branch", null);
        // The rule matches only the role named Clerks, so tellers is the role it must leave out;
        // tellers is also the target of the replacement rule at the end.
        SearchRule rule = new SearchRule(RoleManagerConstants.ROLE_NAME, "Clerks", SearchCriteria.Operator.EQUAL);

        // The preview evaluates the rule without storing anything; the caller is still SYSADMIN
        // here, so it succeeds and returns just the clerks role.
        assertEquals(Set.of(clerks), OrganizationQueriesTest.keys(OrgFixture.orgs().previewDynamicAvailableRoles(branch, rule, null, null)));
        // CLERK is homed in organization 1 and signed in so that the same preview can be tried by
        // an ordinary user.
        ServerFixture.createUser("CLERK", "Clerk", 1L);
        Platform.signIn("CLERK");
        try {
            // The preview must be refused with AccessDeniedException, and the assertion checks its
            // error code IAM-3054125, not only the exception type.
            assertEquals("IAM-3054125", assertThrows(AccessDeniedException.class, () -> OrgFixture.orgs().previewDynamicAvailableRoles(branch, rule, null, null)).getErrorCode());
        } finally {
            // Restores SYSADMIN even when the assertion fails, because every later call in this
            // class needs administrator rights.
            Platform.signIn("SYSADMIN");
        }
        // Storing the rule writes its string form to ACT_AVAILABLE_ROLES_RULE;
        // getAvailableRolesRule parses it back, and rendering it for the Role entity gives the
        // same string.
        OrgFixture.orgs().setAvailableRolesRule(branch, rule);
        assertEquals(List.of("(Role Name EQUAL Clerks)"), OrgFixture.rows("SELECT ACT_AVAILABLE_ROLES_RULE FROM ACT WHERE ACT_KEY = ?", branch));
        assertEquals("(Role Name EQUAL Clerks)", SearchRuleUtils.getSearchRuleString(OrgFixture.orgs().getAvailableRolesRule(branch), "Role"));

        // An Organization carrying only its key and the rule string is enough for the rule engine
        // to compute the OrganizationRole changes; the keys to add are just clerks.
        Organization org = new Organization(branch);
        org.setAttribute(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, "(Role Name EQUAL Clerks)");
        assertEquals(Set.of(clerks), RuleEngine.getRuleEngine().getRelationshipChanges("OrganizationRole", org, true).getEntitiesToAdd());

        // kept in ORG_AVAILABLE_ROLES and answered by its readers
        assertEquals(List.of(clerks + " 1"), OrgFixture.rows("SELECT UGP_KEY, OAR_RULE_BASED FROM ORG_AVAILABLE_ROLES WHERE ACT_KEY = ?", branch));
        // The row kept above has OAR_RULE_BASED 1, and both the general and the dynamic
        // availability checks answer true for it.
        assertTrue(OrgFixture.orgs().isRoleAvailableTo(branch, clerks));
        assertTrue(OrgFixture.orgs().isRoleDynamicallyAvailableTo(branch, clerks));
        // The relation is read from both sides: the organization's roles give clerks, and the
        // role's organizations give branch.
        assertEquals(Set.of(clerks), OrganizationQueriesTest.keys(OrgFixture.orgs().getRolesAvailableToOrganization(branch, null, null, null)));
        assertEquals(Set.of(branch), OrganizationQueriesTest.keys(OrgFixture.orgs().getOrganizationsRoleIsAvailableTo(clerks, null, null, null)));
        // OrganizationService works with numeric keys, so both the input and the expected list are
        // converted from the string keys.
        assertEquals(List.of(Long.valueOf(clerks)), Platform.getService(OrganizationService.class).getRoleIdsByOrganizations(List.of(Long.valueOf(branch))));

        // a new rule: the roles of the old one leave
        OrgFixture.orgs().setAvailableRolesRule(branch, new SearchRule(RoleManagerConstants.ROLE_NAME, "Tellers", SearchCriteria.Operator.EQUAL));
        // Replacing the rule replaces the rows: the clerks row is gone and only tellers remains,
        // still rule-based.
        assertEquals(List.of(tellers + " 1"), OrgFixture.rows("SELECT UGP_KEY, OAR_RULE_BASED FROM ORG_AVAILABLE_ROLES WHERE ACT_KEY = ?", branch));
    }

    @Test
    void searchBasesOfTheOrganizationsARoleIsAvailableTo() throws Exception {
        String auditors = RoleFixture.createRole("Auditors");
        String east = OrgFixture.createOrg("East Branch", null);
        String west = OrgFixture.createOrg("West Branch", null);
        // Each organization gets one user entry in the directory, which is what a search base is
        // derived from once the rule is set.
        String eve = ServerFixture.createUser("EVE", "Easton", Long.parseLong(east));
        // WES has last name Weston, so the later preview of last name Easton must leave him out.
        ServerFixture.createUser("WES", "Weston", Long.parseLong(west));
        // Before any organization has a rule naming auditors, the role is available nowhere and
        // there is no search base.
        assertEquals(List.of(), SearchRuleUtils.getAvailableOrganizationsSearchBases(auditors));

        SearchRule rule = new SearchRule(RoleManagerConstants.ROLE_NAME, "Auditors", SearchCriteria.Operator.EQUAL);
        // The same rule on both organizations makes auditors available to each, so both
        // organizations' users count toward the search bases.
        OrgFixture.orgs().setAvailableRolesRule(east, rule);
        OrgFixture.orgs().setAvailableRolesRule(west, rule);
        // the container of the entries of both organizations' users, once
        assertEquals(List.of("ou=People,dc=security,dc=local"), SearchRuleUtils.getAvailableOrganizationsSearchBases(auditors));
        // the role's membership preview searches under it
        assertEquals(Set.of(eve), OrganizationQueriesTest.keys(RoleFixture.roles().previewDynamicUserMembership(auditors,
            new SearchRule("Last Name", "Easton", SearchCriteria.Operator.EQUAL), null, null)));
    }
}
