/*
 * Drives organizations through create, rename, disable, enable and delete, one at a time and
 * through the set-based bulk calls. Each result is read back from ACT as "name status parent"
 * through OrgFixture.act. The bulk tests put one organization that has a child into the set, so
 * that one fails validation while the others still succeed. publishOnlyTo leaves a role published
 * to a single organization, which makes deleting that organization refused unless the
 * ignoreOrphanedPublishedEntities control parameter is true. All tests share one server started
 * once for the class.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Organizations created, changed, disabled, enabled and deleted, one at a time and in bulk. */
class OrganizationLifeCycleTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("orglife");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsModifiesDisablesEnablesAndDeletes() throws Exception {
        String sales = OrgFixture.createOrg("Sales", null);
        // With no parent given, the parent column holds 1, so the expected string ends in 1.
        assertEquals("Sales Active 1", OrgFixture.act(sales));
        String east = OrgFixture.createOrg("East", Long.valueOf(sales));
        // The child's parent column holds the key of sales.
        assertEquals("East Active " + sales, OrgFixture.act(east));

        Organization rename = new Organization(east);
        rename.setAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "East Coast");
        OrgFixture.orgs().modify(rename);
        assertEquals("East Coast Active " + sales, OrgFixture.act(east));

        OrgFixture.orgs().disable(east, false);
        assertEquals("East Coast Disabled " + sales, OrgFixture.act(east));
        // enable is called here with the organization's current name rather than its key; the same
        // row returns to Active.
        OrgFixture.orgs().enable("East Coast", true);
        assertEquals("East Coast Active " + sales, OrgFixture.act(east));
        // Deleting only sets the status to Deleted; the row stays, so act can still read it.
        OrgFixture.orgs().delete(east, false);
        assertEquals("East Coast Deleted " + sales, OrgFixture.act(east));
        // Sales still has east as a child, but east is already Deleted, so this delete is not
        // refused.
        OrgFixture.orgs().delete(sales, false);
        assertEquals("Sales Deleted 1", OrgFixture.act(sales));
    }

    @Test
    void changesStatusInBulkRetryingThoseThatPassValidation() throws Exception {
        String north = OrgFixture.createOrg("North", null);
        String south = OrgFixture.createOrg("South", null);
        String parent = OrgFixture.createOrg("West", null);
        // West gets an active child, which makes disabling West fail validation in the bulk call
        // below.
        OrgFixture.createOrg("West Child", Long.valueOf(parent));

        // The bulk result splits into succeeded keys and a map from each failed key to its
        // exception; succeeded keys are compared as a set, so their order does not matter.
        OrganizationManagerBulkResult disabled = OrgFixture.orgs().disable(Set.of(north, south, parent), false);
        assertEquals(Set.of(north, south), Set.copyOf(disabled.getSucceededResults()));
        // West fails with IAM-3051033 and stays Active, while north and south are disabled in the
        // same call.
        assertEquals("IAM-3051033", disabled.getFailedResults().get(parent).getErrorCode());
        assertEquals("North Disabled 1", OrgFixture.act(north));
        assertEquals("West Active 1", OrgFixture.act(parent));

        // Only the two disabled organizations are enabled again; West was never changed.
        OrganizationManagerBulkResult enabled = OrgFixture.orgs().enable(Set.of(north, south), false);
        assertEquals(Set.of(north, south), Set.copyOf(enabled.getSucceededResults()));
        assertEquals("South Active 1", OrgFixture.act(south));

        OrganizationManagerBulkResult deleted = OrgFixture.orgs().delete(Set.of(north, south), false);
        assertEquals(Set.of(north, south), Set.copyOf(deleted.getSucceededResults()));
        assertEquals("North Deleted 1", OrgFixture.act(north));
    }

    @Test
    void deletesInBulkWithoutControlParameters() throws Exception {
        String midlands = OrgFixture.createOrg("Midlands", null);
        // The cast selects the delete overload that takes a control-parameter map; a null map is
        // accepted, and the organization is deleted.
        assertEquals(Set.of(midlands), Set.copyOf(OrgFixture.orgs().delete(Set.of(midlands), (Map<String, Object>) null).getSucceededResults()));
        assertEquals("Midlands Deleted 1", OrgFixture.act(midlands));
    }

    /** Publishes the role to the organization alone: the stand-in publishes to the organization of a maker, who then moves on. */
    static void publishOnlyTo(String role, String org) {
        EntityPublicationServiceInternal publications = Platform.getService(EntityPublicationServiceInternal.class);
        // Removes every existing publication of the role first, so that afterwards the role is
        // published to org alone.
        publications.removeEntityPublications(publications.listEntityPublications(PolicyConstants.Resources.ROLE, role, null));
        // System.nanoTime makes the login unique, so the helper can run several times against one
        // server.
        String maker = ServerFixture.createUser("M" + System.nanoTime(), "Maker", Long.parseLong(org));
        publications.autoPublish(maker, List.of(role), PolicyConstants.Resources.ROLE);
        // The move must report COMPLETED; otherwise the maker would still be homed in org.
        assertEquals("COMPLETED", ServerFixture.run("MODIFY", maker, Map.of("act_key", 1L)));
    }

    @Test
    void deleteRefusedForOrphanedPublicationsUnlessTheyGo() throws Exception {
        EntityPublicationServiceInternal publications = Platform.getService(EntityPublicationServiceInternal.class);
        String lab = OrgFixture.createOrg("Lab", null);
        publishOnlyTo(RoleFixture.createRole("Lab Techs"), lab);
        // Without the flag, deleting an organization that is the only publication scope of a role
        // is refused, and the message names the role's type and name.
        OrganizationOrphanedPublishedEntitiesException refused = assertThrows(OrganizationOrphanedPublishedEntitiesException.class,
            () -> OrgFixture.orgs().delete(lab, false));
        assertEquals("Roles: Lab Techs", refused.getMessage());
        // The refused delete leaves the organization Active.
        assertEquals("Lab Active 1", OrgFixture.act(lab));
        // With ignoreOrphanedPublishedEntities true the delete goes through, and the publications
        // scoped to lab are removed with it.
        OrgFixture.orgs().delete(lab, Map.<String, Object>of("ignoreOrphanedPublishedEntities", true));
        assertEquals("Lab Deleted 1", OrgFixture.act(lab));
        assertTrue(publications.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, lab, false, null).isEmpty());

        String north = OrgFixture.createOrg("North Lab", null);
        String south = OrgFixture.createOrg("South Lab", null);
        publishOnlyTo(RoleFixture.createRole("North Techs"), north);
        publishOnlyTo(RoleFixture.createRole("South Techs"), south);
        // In bulk, each organization holding an orphaned publication fails on its own with the
        // same exception type in the failure map.
        OrganizationManagerBulkResult bulk = OrgFixture.orgs().delete(Set.of(north, south), false);
        assertTrue(bulk.getFailedResults().get(north) instanceof OrganizationOrphanedPublishedEntitiesException);
        assertTrue(bulk.getFailedResults().get(south) instanceof OrganizationOrphanedPublishedEntitiesException);
        // with the flag, also when another organization fails its validation and the others are retried
        String parent = OrgFixture.createOrg("Lab Parent", null);
        OrgFixture.createOrg("Lab Child", Long.valueOf(parent));
        bulk = OrgFixture.orgs().delete(Set.of(north, south, parent), Map.<String, Object>of("ignoreOrphanedPublishedEntities", true));
        // Only north and south succeed; Lab Parent stays in the failure map because of its active
        // child.
        assertEquals(Set.of(north, south), Set.copyOf(bulk.getSucceededResults()));
        assertEquals("South Lab Deleted 1", OrgFixture.act(south));
        // North's publications are removed just as in the single delete.
        assertTrue(publications.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, north, false, null).isEmpty());
    }
}
