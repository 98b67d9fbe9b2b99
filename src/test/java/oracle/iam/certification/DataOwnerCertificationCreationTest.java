/*
 * Checks that data-owner certifications are made by two routes: the creation task given a selected
 * entitlement, and the internal administration bean given an application instance's entitlement
 * attributes. The test grants Admins to Ivan, makes Jane reviewer, and checks certifier, type,
 * entitlement and holder by joining the certification tables, then reads Jane's task payload from
 * the workflow service. It then builds a definition for the bean and checks which entitlement
 * values its certification holds.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.RiskFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The creation task makes a data-owner certification of a selected entitlement and the users who hold it. */
class DataOwnerCertificationCreationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certowner");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsDataOwnerCertificationThroughTheScheduler() throws Exception {
        RiskFixture mail = new RiskFixture();
        long ivan = Long.parseLong(RoleFixture.createUser("IVAN"));
        long jane = Long.parseLong(RoleFixture.createUser("JANE"));
        // Ivan holds Admins through a Mail account; Jane holds nothing and only reviews.
        RiskFixture.grant(ivan, mail.account(ivan, "ivan", mail.provisioned, "Request"), mail.admins, "Request");

        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedEntitlementIds(List.of(mail.admins));
        assertEquals("3", UserCertificationCreationTest.create("Admins review", 32, jane, config));

        // One row joins certifier, type, the certified entitlement value and its holder; the
        // fixture joins the columns with spaces.
        assertEquals(List.of(jane + " 32 Admins IVAN"), RoleFixture.rows("SELECT c.CERTIFIER_ID, c.CERT_TYPE, e.ATTR_VALUE, u.USERNAME"
            + " FROM CERT_CERTS c JOIN CERTD_ENT_DEFN d ON d.CERT_ID = c.ID JOIN CERTS_ENT_DEFN e ON e.ID = d.ATTR_VAL_ID"
            + " JOIN CERTDS_ENT_ASGN g ON g.CERT_ID = c.ID JOIN CERTS_USER u ON u.ID = g.USER_ID"));
        List<String> tasks = RoleFixture.rows("SELECT t.TASK_UID FROM CERT_TASK_INFO t WHERE t.REVIEWER_ID = ?", jane);
        // The workflow task behind Jane's certification task names her as reviewer in its XML
        // payload.
        assertTrue(Platform.getService(WorkflowService.class).getTasks(tasks.get(0)).get(0).payload.contains("<reviewer>JANE</reviewer>"));

        // of the values of an application instance's entitlement attribute
        CertificationDefinition byAttribute = new CertificationDefinition();
        byAttribute.setCertificationName("Mail groups");
        byAttribute.setMainReviewerId(jane);
        // A non-incremental definition with an empty configuration; the scope comes from the map
        // passed below.
        byAttribute.setIncremental(false);
        byAttribute.setIncrementalWithPreviousStatus(false);
        byAttribute.setConfiguration(new IDCConfiguration());
        // The attribute key of the Admins entitlement, read from its ENT_LIST row.
        long groups = Long.parseLong(RoleFixture.rows("SELECT SDC_KEY FROM ENT_LIST WHERE ENT_LIST_KEY = ?", mail.admins).get(0));
        // Maps the Mail instance to that one attribute; a single certification results.
        assertEquals(1, Platform.getBean(CertificationAdministrationServiceInternal.class).createDataOwnerCertifications(byAttribute,
            Map.of(mail.app, List.of(groups)), null, "SYSADMIN", null, new CertificationCreationContext()).size());
        // It covers each value of the attribute, here Admins and Readers, sorted by the first
        // column.
        assertEquals(List.of("Admins", "Readers"), RoleFixture.rows("SELECT e.ATTR_VALUE FROM CERT_CERTS c JOIN CERTD_ENT_DEFN d ON d.CERT_ID = c.ID"
            + " JOIN CERTS_ENT_DEFN e ON e.ID = d.ATTR_VAL_ID WHERE c.NAME LIKE 'Mail groups%' ORDER BY 1"));
    }
}
