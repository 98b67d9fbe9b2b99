package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: organizations created, changed, disabled, enabled and deleted, one at a time and in bulk. */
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
        assertEquals("Sales Active 1", OrgFixture.act(sales));
        String east = OrgFixture.createOrg("East", Long.valueOf(sales));
        assertEquals("East Active " + sales, OrgFixture.act(east));

        Organization rename = new Organization(east);
        rename.setAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "East Coast");
        OrgFixture.orgs().modify(rename);
        assertEquals("East Coast Active " + sales, OrgFixture.act(east));

        OrgFixture.orgs().disable(east, false);
        assertEquals("East Coast Disabled " + sales, OrgFixture.act(east));
        OrgFixture.orgs().enable("East Coast", true);
        assertEquals("East Coast Active " + sales, OrgFixture.act(east));
        OrgFixture.orgs().delete(east, false);
        assertEquals("East Coast Deleted " + sales, OrgFixture.act(east));
        OrgFixture.orgs().delete(sales, false);
        assertEquals("Sales Deleted 1", OrgFixture.act(sales));
    }

    @Test
    void changesStatusInBulkRetryingThoseThatPassValidation() throws Exception {
        String north = OrgFixture.createOrg("North", null);
        String south = OrgFixture.createOrg("South", null);
        String parent = OrgFixture.createOrg("West", null);
        OrgFixture.createOrg("West Child", Long.valueOf(parent));

        OrganizationManagerBulkResult disabled = OrgFixture.orgs().disable(Set.of(north, south, parent), false);
        assertEquals(Set.of(north, south), Set.copyOf(disabled.getSucceededResults()));
        assertEquals("IAM-3051033", disabled.getFailedResults().get(parent).getErrorCode());
        assertEquals("North Disabled 1", OrgFixture.act(north));
        assertEquals("West Active 1", OrgFixture.act(parent));

        OrganizationManagerBulkResult enabled = OrgFixture.orgs().enable(Set.of(north, south), false);
        assertEquals(Set.of(north, south), Set.copyOf(enabled.getSucceededResults()));
        assertEquals("South Active 1", OrgFixture.act(south));

        OrganizationManagerBulkResult deleted = OrgFixture.orgs().delete(Set.of(north, south), false);
        assertEquals(Set.of(north, south), Set.copyOf(deleted.getSucceededResults()));
        assertEquals("North Deleted 1", OrgFixture.act(north));
    }
}
