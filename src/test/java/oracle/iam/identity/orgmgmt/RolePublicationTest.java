/*
 * Creates a role through the orchestration kernel instead of RoleManager, passing the
 * organizations it is published to and its access policy keys as orchestration parameters. It then
 * checks both effects: the role appears among the organization's available roles, and a POG row
 * links it to the policy. The policy row is inserted straight into POL with JdbcTemplate on the
 * operational data source, and its key is read back by name.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** A role created through the kernel with the organizations it is published to and its access policies. */
class RolePublicationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolepublication");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void aNewRoleIsAvailableToTheOrganizationsItIsPublishedToAndLinkedToItsPolicies() throws Exception {
        String depot = OrgFixture.createOrg("Depot", null);
        // Only POL_NAME is given; the key is looked up by that name on the next line, so the name
        // must be unique in this server.
        new JdbcTemplate(Platform.getOperationalDS()).update("INSERT INTO POL (POL_NAME) VALUES ('Depot Access')");
        String policy = RoleFixture.rows("SELECT POL_KEY FROM POL WHERE POL_NAME = 'Depot Access'").get(0);
        // A publication of the ROLE resource whose scope is depot's key; the second constructor
        // argument is left null.
        EntityPublication toDepot = new EntityPublication(PolicyConstants.Resources.ROLE, null);
        toDepot.setScopeId(depot);
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Loaders");
        create.addParameter("Organizations Published To", new ArrayList<EntityPublication>(List.of(toDepot)));
        create.addParameter("Access Policies", new ArrayList<String>(List.of(policy)));
        // The orchestration result is the new role's key; String.valueOf gives it the string form
        // the other assertions compare against.
        String loaders = String.valueOf(Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult());

        assertEquals(Set.of(loaders), OrganizationQueriesTest.keys(OrgFixture.orgs().getRolesAvailableToOrganization(depot, null, null, null)));
        // POG pairs policy keys with role keys in UGP_KEY; the policy key is passed as a Long to
        // match the column.
        assertEquals(List.of(loaders), RoleFixture.rows("SELECT UGP_KEY FROM POG WHERE POL_KEY = ?", Long.valueOf(policy)));
    }
}
