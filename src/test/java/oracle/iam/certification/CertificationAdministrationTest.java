/*
 * Exercises the certification administration service on a started server signed in as SYSADMIN. It
 * covers saving and loading the global certification and risk configurations, and keeping
 * definitions found by name, id, prefix and type. It also covers creating the scheduled job that
 * runs a definition, listing the composites of enabled workflows, and refusing a second definition
 * or job with the same name. Saving the same object again replaces the stored record instead of
 * adding one, and the certification service reads the configuration the administration service
 * wrote.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Composite;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the certification and risk configuration; definitions and the job that creates their certifications. */
class CertificationAdministrationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certadmin");
        Platform.signIn("SYSADMIN");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void savesAndLoadsTheConfigurations() throws Exception {
        CertificationAdministrationService admin = Platform.getService(CertificationAdministrationService.class);
        // A fresh server reports hierarchy depth 0 before anything is saved.
        assertEquals(0, admin.loadCertificationConfiguration().getHierarchyDepth());
        IDCConfiguration config = new IDCConfiguration();
        config.setAllowDelegation(true);
        config.setHierarchyDepth(2);
        config.setSelectedRoleIds(List.of(5L, 6L));
        admin.saveCertificationConfiguration(config);
        config.setHierarchyDepth(3);
        // The second save replaces the first: loading returns depth 3, not 2, and keeps the
        // delegation flag and the role list.
        admin.saveCertificationConfiguration(config);
        IDCConfiguration loaded = admin.loadCertificationConfiguration();
        assertEquals(List.of(true, 3, List.of(5L, 6L)), List.of(loaded.isAllowDelegation(), loaded.getHierarchyDepth(), loaded.getSelectedRoleIds()));
        // the certification service reads the same configuration
        assertEquals(3, Platform.getService(CertificationService.class).getCertificationGlobalConfiguration(null, null).getHierarchyDepth());

        RiskConfiguration risks = new RiskConfiguration();
        risks.setDefaultRoleRiskLevel(7);
        admin.saveRiskConfiguration(risks);
        RiskConfiguration loadedRisks = admin.loadRiskConfiguration();
        assertEquals(7, loadedRisks.getDefaultRoleRiskLevel());
        // The save stamps an update date on the stored risk configuration.
        assertNotNull(loadedRisks.getUpdateDate());
    }

    @Test
    void keepsDefinitionsAndSchedulesTheirCreation() throws Exception {
        CertificationAdministrationService admin = Platform.getService(CertificationAdministrationService.class);
        // The count is taken before saving, so the later check does not depend on definitions made
        // by other test methods.
        long before = admin.getCertificationDefinitionCount(null);
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName("Quarterly users");
        definition.setCertificationType(3);
        definition.setMainReviewerId(1L);
        IDCConfiguration config = new IDCConfiguration();
        config.setAllowPhaseTwo(true);
        definition.setConfiguration(config);
        Long id = admin.saveCertificationDefinition(definition);
        definition.setCertificationType(12);
        // Saving the same object again updates the definition instead of adding one. The loaded id
        // matches, the type reads 12, and the count grows by only 1.
        admin.saveCertificationDefinition(definition);

        CertificationDefinition byName = admin.loadCertificationDefinition("Quarterly users");
        assertEquals(List.of(id, 12, true), List.of(byName.getId(), byName.getCertificationType(), byName.getConfiguration().isAllowPhaseTwo()));
        assertEquals("Quarterly users", admin.loadCertificationDefinition(id).getCertificationName());
        // The name search uses BEGINS_WITH with the prefix Quarter.
        assertEquals(1, admin.findCertificationDefinitions(new SearchCriteria("name", "Quarter", SearchCriteria.Operator.BEGINS_WITH), null, null).size());
        assertEquals(1, admin.findCertificationDefinitionsByType(12, null, null).size());
        assertEquals(before + 1, admin.getCertificationDefinitionCount(null));

        Trigger trigger = new Trigger();
        trigger.setName("Quarterly");
        // Starts one day ahead (86400000 ms), so the job is not due during the test. It has repeat
        // count -1 and a one-day interval.
        trigger.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        trigger.setRepeatCount(-1);
        trigger.setRepeatInterval(86400000L);
        assertTrue(admin.createCertificationJob("Quarterly users", "Quarterly job", trigger));
        // The job is filed under Certification Creation Task, and the first job listed carries the
        // definition name as its parameter.
        JobDetails job = Platform.getService(SchedulerService.class).getJobsOfSchedulerTask("Certification Creation Task")[0];
        assertEquals("Quarterly users", job.getParams().get("Certification Definition Name").getValue());
        Map<Integer, List<String>> dependencies = admin.getCertificationDefinitionDependancies("Quarterly users");
        // Dependencies are keyed by kind, and the only dependency here is the job just created.
        assertEquals(Map.of(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_JOB, List.of("Quarterly job")), dependencies);

        admin.deleteCertificationDefinition(id);
        // After deletion, loading by id returns null instead of throwing.
        assertNull(admin.loadCertificationDefinition(id));
    }

    @Test
    void findsTheCompositesOfEnabledWorkflowsOnly() throws Exception {
        WorkflowService workflows = Platform.getService(WorkflowService.class);
        // Both composites are marked as certification composites. Disabling CertOld leaves only
        // CertApproval, keyed by partition and name without the version.
        workflows.deploy(new Composite(new CompositeDN("default", "CertApproval", "1.0"), Map.of("certificationComposite", "true")));
        workflows.deploy(new Composite(new CompositeDN("default", "CertOld", "1.0"), Map.of("certificationComposite", "true")));
        workflows.disable(new WorkflowDefinition("default/CertOld!1.0"));
        assertEquals(List.of("default/CertApproval"), List.copyOf(Platform.getService(CertificationAdministrationService.class).findComposites(null).keySet()));
    }

    @Test
    void refusesSecondDefinitionsAndJobsOfAName() throws Exception {
        CertificationAdministrationService admin = Platform.getService(CertificationAdministrationService.class);
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName("Twice");
        admin.saveCertificationDefinition(definition);
        CertificationDefinition again = new CertificationDefinition();
        again.setCertificationName("Twice");
        // A second definition with the same name throws AlreadyExistsException, even though it is
        // a new object.
        assertThrows(AlreadyExistsException.class, () -> admin.saveCertificationDefinition(again));

        Trigger trigger = new Trigger();
        trigger.setName("Later");
        trigger.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        trigger.setRepeatCount(0);
        admin.createCertificationJob("Twice", "Twice job", trigger);
        // Creating a job again with the same definition and job name throws too; the first call's
        // return value is not checked.
        assertThrows(AlreadyExistsException.class, () -> admin.createCertificationJob("Twice", "Twice job", trigger));
    }
}
