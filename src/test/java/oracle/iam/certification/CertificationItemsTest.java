/*
 * Checks the reviewer-side reads of CertificationService against four certifications that one
 * @BeforeAll builds and the tests then only read. start signs in as the administrator and makes
 * Ann, Dan and Bob. It puts Ann and Dan in Tellers, gives Ann a Mail account holding the Admins
 * entitlement and sets risk levels. It then creates one certification per configuration with Bob
 * as reviewer, keeping each id and its task uid in static fields. Afterwards it signs in as Bob,
 * so the tests query as the reviewer. names reduces user lists to user names for comparison.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A reviewer browses the user, role, application and data-owner certifications that the
 * creation task made: statistics and phase, history, tasks, items by batch, phase-two pages, risk summary, export rows.
 */
class CertificationItemsTest {

    static CertificationService service;
    /**
     * Ids of the four certifications that start creates, read by every test and never reassigned.
     */
    static long users, roles, apps, owners;
    /**
     * Each certification's task uid as task reads it; Bob is the one reviewer named for all four.
     */
    static String usersTask, rolesTask, appsTask, ownersTask;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certitems");
        Platform.signIn("SYSADMIN");
        // mail holds the Mail instance's ids (app, admins, provisioned) that the grant and the
        // configurations below refer to.
        RiskFixture mail = new RiskFixture();
        // createUser returns the new user's key as a string; it is parsed because the
        // configurations take Long ids.
        long ann = Long.parseLong(RoleFixture.createUser("ANN"));
        long dan = Long.parseLong(RoleFixture.createUser("DAN"));
        long bob = Long.parseLong(RoleFixture.createUser("BOB"));
        String tellers = RoleFixture.createRole("Tellers");
        // Ann and Dan become the two members whose grants the Users and Roles certifications
        // count; Bob holds nothing here and only reviews.
        RoleFixture.roles().grantRole(tellers, new HashSet<String>(Set.of(String.valueOf(ann), String.valueOf(dan))));
        // Ann gets a Mail account named ann and, on it, the Admins entitlement, both by Request;
        // this is the single account and entitlement grant the statistics count.
        RiskFixture.grant(ann, mail.account(ann, "ann", mail.provisioned, "Request"), mail.admins, "Request");
        // as the risk job rates them: Ann's grant of Admins high, role memberships low
        RiskFixture.insert("UPDATE ENT_ASSIGN SET ENT_ASSIGN_SUMMARY_RISK = ?", 7);
        // The update has no WHERE clause, so every role membership gets 3, just as the previous
        // update gave every entitlement assignment 7; the risk summary test reads these levels.
        RiskFixture.insert("UPDATE USG SET USG_SUMMARY_RISK = ?", 3);

        // One configuration per certification: the two users, the Tellers role with its members,
        // Ann within the Mail instance, and the Admins entitlement alone.
        IDCConfiguration byUsers = new IDCConfiguration();
        byUsers.setSelectedUserIds(List.of(ann, dan));
        IDCConfiguration byRole = new IDCConfiguration();
        byRole.setSelectedRoleIds(List.of(Long.valueOf(tellers)));
        byRole.setCertifyRoleMembers(true);
        IDCConfiguration byApp = new IDCConfiguration();
        byApp.setSelectedUserIds(List.of(ann));
        byApp.setSelectedAppInstanceIds(List.of(mail.app));
        IDCConfiguration byOwner = new IDCConfiguration();
        byOwner.setSelectedEntitlementIds(List.of(mail.admins));
        // The second argument is the certification type handed to the creation task; Bob is
        // reviewer of all four.
        users = create("Users", 3, bob, byUsers);
        roles = create("Roles", 12, bob, byRole);
        apps = create("Apps", 16, bob, byApp);
        owners = create("Owners", 32, bob, byOwner);
        usersTask = task(users);
        rolesTask = task(roles);
        appsTask = task(apps);
        ownersTask = task(owners);
        // Everything after this runs signed in as Bob, so the tests' service calls are made as the
        // reviewer.
        Platform.signIn("BOB");
        service = Platform.getService(CertificationService.class);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void statisticsAndPhaseOfEachType() throws Exception {
        // For this certification getCertificationStats returns UserCertificationStats, hence the
        // cast. Trace: Ann and Dan each hold Tellers (2 role grants), Ann has one Mail account (1)
        // and one Admins grant (1), and nothing is decided yet (0 complete).
        UserCertificationStats stats = (UserCertificationStats) service.getCertificationStats(users, usersTask);
        assertEquals(List.of(2L, 1L, 1L, 0L), List.of(stats.getRoleAsgnTotal(), stats.getAccountTotal(), stats.getEntitlementAsgnTotal(),
                stats.getRoleAsgnComplete()));
        RoleCertificationStats role = service.getRoleCertificationStats(roles, rolesTask);
        EntitlementCertificationStats owner = service.getEntitlementCertificationStats(owners, ownersTask);
        // The id fields are long and box to Long, while the literal 1 boxes to Integer;
        // List.equals compares element by element, so the phase values must be int-typed, as a
        // Long 1 would not equal Integer 1.
        assertEquals(List.of(roles, 1, owners, 1, apps), List.of(role.getCertificationId(), role.getCurrentPhase(), owner.getCertificationId(),
                owner.getCurrentPhase(), service.getCertificationStats(apps, appsTask).getCertificationId()));
        // nothing decided yet: no role grant of the certification's role is complete
        Long tellers = Long.valueOf(RoleFixture.rows("SELECT ROLE_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", users).get(0));
        assertEquals(0.0, service.getUserCertPhase2Progress(users, usersTask, "Role", tellers));
    }

    @Test
    void historyTasksAndTitles() throws Exception {
        // getIDCUsersByBatch returns Ann before Dan (the paging test finds Dan on the second row),
        // so get(0) is Ann's line item id.
        Long ann = service.getIDCUsersByBatch(users, usersTask, null, null).get(0).getEntityId();
        List<IDCActionHistory> history = service.getLineItemActionHistory(users, usersTask, ann);
        // created by the administrator, then assigned to the reviewer
        assertEquals(List.of("1 BOB", "15 BOB"), history.stream().map(h -> h.getAction() + " " + h.getRecipientDisplayName()).toList());
        // Ann's first entitlement row is the Tellers role grant, as the order checked in the
        // export test shows; its id is the line item whose detail history is read.
        Long tellers = service.loadBatchUserEntitlements(users, usersTask, ann, null, (SearchCriteria) null).get(0).getEntityId();
        // The role grant line item shows two history entries, the same count as Ann's own line
        // item.
        assertEquals(2, service.getLineItemDetailActionHistory(users, usersTask, ann, tellers, CertificationConstants.EntityType.USER_ROLE).size());

        CertificationTaskInfo task = service.getTaskInfo(users, usersTask);
        assertEquals(List.of("BOB", CertificationConstants.STATE_PHASE_1, users), List.of(task.getReviewerDisplayName(),
                task.getCertificationState(), task.getCertificationId()));
        assertEquals(List.of(rolesTask), service.getTaskInfoListByCert(roles, rolesTask).stream().map(CertificationTaskInfo::getUid).toList());
        // The four-argument overload is given no task, no paging and no filter, and still finds
        // the certification's one task.
        assertEquals(List.of(rolesTask), service.getTaskInfoListByCert(roles, null, null, null).stream().map(CertificationTaskInfo::getUid).toList());
        // The title is the certification name, the reviewer in brackets and a trailing space,
        // which trim drops here.
        assertEquals("Apps [ BOB ]", service.getTaskTitle(apps, appsTask, appsTask).trim());
        // Titles are keyed by task uid, and each task is titled by its own certification even
        // though the call names apps; this map keeps the trailing spaces.
        assertEquals(Map.of(appsTask, "Apps [ BOB ] ", ownersTask, "Owners [ BOB ] "), service.getTaskTitles(apps, appsTask, List.of(appsTask, ownersTask)));
        // the paged task list is by certification only
        assertThrows(InvalidArgumentException.class, () -> service.getTaskInfoListByCert(roles, rolesTask, null, null));
    }

    @Test
    void itemsByBatchWithFiltersAndPaging() throws Exception {
        PaginationContext second = new PaginationContext();
        second.setRowsToFetch(1);
        second.setRowsToSkip(1);
        // Skipping 1 row and fetching 1 yields the second user in order: Ann is first, Dan second.
        assertEquals(List.of("DAN"), names(service.getIDCUsersByBatch(users, usersTask, second, null)));
        // An EQUAL criterion on userName narrows the batch to Ann; it is reused for the count and
        // to get her line item.
        SearchCriteria ann = new SearchCriteria("userName", "ANN", SearchCriteria.Operator.EQUAL);
        assertEquals(List.of("ANN"), names(service.getIDCUsersByBatch(users, usersTask, null, ann)));
        // Trace: the unfiltered count is 2 (Ann and Dan), the filtered one 1 (Ann); both compare
        // against Long literals.
        assertEquals(List.of(2L, 1L), List.of(service.getFilteredUserCountByCertification(users, usersTask, null),
                service.getFilteredUserCountByCertification(users, usersTask, ann)));
        Long annItem = service.getIDCUsersByBatch(users, usersTask, null, ann).get(0).getEntityId();
        // Ann's three items: the Tellers grant, the ann account and the Admins entitlement on it.
        assertEquals(3L, service.getUserEntitlementCount(users, usersTask, annItem, (SearchCriteria) null));

        // The role certification holds only Tellers, so its first row is the role whose members
        // and policies are read next.
        Long tellers = service.getIDCRolesByBatch(roles, rolesTask, null, null).get(0).getEntityId();
        assertEquals(List.of("ANN", "DAN"), names(service.getRoleMembersByBatch(roles, rolesTask, tellers, null, null)));
        // Trace: tel* matches Tellers (1), Audit matches no role (0), Tellers has Ann and Dan (2),
        // and its policies grant no entitlements (0). The last literal is a plain 0 because size()
        // returns int, and a Long 0 would not equal Integer 0.
        assertEquals(List.of(1L, 0L, 2L, 0), List.of(service.getFilteredRoleCountByCertification(roles, rolesTask,
                new SearchCriteria("roleName", "tel*", SearchCriteria.Operator.EQUAL)),
                service.getFilteredRoleCountByCertification(roles, rolesTask, new SearchCriteria("roleName", "Audit", SearchCriteria.Operator.EQUAL)),
                service.getRoleMemberCount(roles, rolesTask, tellers, null),
                service.getRolePolicyEntitlementsByBatch(roles, rolesTask, tellers, null, null).size()));

        // byApp selected Ann and the Mail instance only, so one application instance is counted.
        assertEquals(1L, service.getFilteredApplicationInstanceCountByCertification(apps, appsTask, null));

        // The owner certification covers only Admins; its value and instance name are checked,
        // then its id drives the holder queries.
        IDCEndPointAttributeValue admins = service.getIDCEntitlementsByBatch(owners, ownersTask, null, null).get(0);
        assertEquals(List.of("Admins", "Mail"), List.of(admins.getValue(), admins.getAppInstanceDisplayName()));
        assertEquals(List.of("ANN"), names(service.getIDCEndPointUsersByBatch(owners, ownersTask, admins.getEntityId(), null, (SearchCriteria) null)));
        // Trace: one entitlement in the certification, and one holder of it, Ann, with no filter
        // applied.
        assertEquals(List.of(1L, 1L), List.of(service.getEntitlementCount(owners, ownersTask, null),
                service.getAttributeValueUsersCountWithFilter(owners, ownersTask, admins.getEntityId(), (SearchCriteria) null)));
    }

    @Test
    void phaseTwoPages() throws Exception {
        // Page one of phase two groups the line items by catalog item: the role first, then the
        // application instance, then the entitlement.
        List<CatalogItemWrapper> items = service.getUserCertPh2Pg1ItemList(users, usersTask, null, null);
        assertEquals(List.of("Role Tellers", "ApplicationInstance Mail", "Entitlement Admins"),
                items.stream().map(i -> i.getEntityType() + " " + i.getEntityDisplayName()).toList());
        assertEquals(3L, service.getUserCertPh2Pg1ItemCount(users, usersTask, null));
        // The indexes follow that order; each id opens page two for its item.
        Long role = items.get(0).getEntityId(), app = items.get(1).getEntityId(), entitlement = items.get(2).getEntityId();
        // Page two of Tellers lists its two holders, Mail lists Ann's single account by name, and
        // Admins lists its one holder.
        assertEquals(List.of("ANN", "DAN"), names(service.getUserCertPh2Pg2UserItemList(users, usersTask, role, null, null)));
        assertEquals(List.of("ann"), service.getUserCertPh2Pg2AppInstanceAccountItemList(users, usersTask, app, null, null).stream()
                .map(a -> a.getName()).toList());
        assertEquals(List.of("ANN"), names(service.getUserCertPh2Pg2EntDefinitionEntAssignItemList(users, usersTask, entitlement, null, null)));
        // The counts match the page-two lists: 2 holders, 1 account, 1 entitlement holder.
        assertEquals(List.of(2L, 1L, 1L), List.of(service.getUserCertPh2Pg2UserItemCount(users, usersTask, role, null),
                service.getUserCertPh2Pg2AppInstanceAccountItemCount(users, usersTask, app, null),
                service.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(users, usersTask, entitlement, null)));
    }

    @Test
    void riskSummaryAndExportRows() throws Exception {
        // The first row is Ann, as the paging test shows.
        Long ann = service.getIDCUsersByBatch(users, usersTask, null, null).get(0).getEntityId();
        // Outer keys name the kind of item; inner keys are risk levels, each mapped to how many of
        // Ann's items sit at that level.
        Map<String, Map<Integer, Integer>> risk = service.getUserRiskSummary(users, usersTask, ann);
        // Trace with the levels set in start: the Admins grant at 7 (1), her Tellers membership at
        // 3 (1), no account at 7 (0), and 1 item overall at 7.
        assertEquals(List.of(1, 1, 0, 1), List.of(risk.get("entitlementRiskCount").get(7), risk.get("roleRiskCount").get(3),
                risk.get("accountRiskCount").get(7), risk.get("totalRiskCount").get(7)));
        List<IDCAccountAttributeAndRoleWrapper> entitlements = service.loadBatchUserEntitlements(users, usersTask, ann, null, (SearchCriteria) null);
        // The order is role grant, then account, then entitlement value; the history test relies
        // on get(0) being the role grant.
        assertEquals(List.of("USER_ROLE Tellers", "ACCOUNT ann", "ACCOUNT_ATTRIBUTE_VALUE Admins"),
                entitlements.stream().map(e -> e.getEntityType() + " " + e.getName()).toList());
        // The export flattens each user's items into one row apiece: Tellers for both members,
        // then Ann's account and entitlement, four rows in all.
        assertEquals(List.of("ANN Tellers", "DAN Tellers", "ANN ann", "ANN Admins"), service.loadBatchUserEntitlementForXls(users, usersTask).stream()
                .map(r -> r.getIdcUser().getUserName() + " " + r.getIdcAccountAttributeAndRoleWrapper().getName()).toList());
    }

    /**
     * Keeps only the user names, so the lists compare by name in the order the service returned
     * them.
     */
    private static List<String> names(List<? extends IDCUser> users) {
        return users.stream().map(IDCUser::getUserName).toList();
    }

    private static long create(String name, int type, long reviewer, IDCConfiguration config) throws Exception {
        // The creation run must report status "3" before the new certification row is read.
        assertEquals("3", UserCertificationCreationTest.create(name, type, reviewer, config));
        // Matches by name prefix with LIKE and takes the first row, so no certification name here
        // may be a prefix of another's.
        return Long.parseLong(RoleFixture.rows("SELECT ID FROM CERT_CERTS WHERE NAME LIKE ?", name + "%").get(0));
    }

    private static String task(long certification) throws Exception {
        // The first task row of the certification; each one here has only Bob as reviewer.
        return RoleFixture.rows("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", certification).get(0);
    }
}
