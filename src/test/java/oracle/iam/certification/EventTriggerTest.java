/*
 * Checks the path from a user change to an event-driven certification. The test stores a rule
 * dictionary in MDS_DOCUMENTS, creates an active listener on its rule set, then creates a user and
 * modifies it twice through the orchestration engine, reading the trigger data the matching change
 * leaves. It saves a definition, links it to the listener, runs the creation task as a scheduled
 * job, and checks that the certification covers only the triggering user and that the trigger data
 * is used up. Last it checks listing, counting, duplicate refusal and deletion of listeners.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A user change that matches an active event listener's rule is kept as its trigger data, which the creation task turns into the listener's certification; listeners kept, listed, counted, deleted. */
class EventTriggerTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certevents");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Runs one user operation through the orchestration engine with the attributes copied into a
     * mutable HashMap, and returns the engine's result.
     */
    private static OrchestrationResult orchestrate(String operation, EntityOrchestration user, Map<String, Serializable> attrs) {
        Orchestration orch = new Orchestration(operation, true, user);
        orch.setParameter(new HashMap<String, Serializable>(attrs));
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    @Test
    void aMatchingUserChangeMakesTheListenersCertification() throws Exception {
        // try-with-resources closes the statement and connection once the row is in.
        try (Connection c = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO MDS_DOCUMENTS (MDS_PATH, MDS_CONTENT) VALUES (?, ?)")) {
            ps.setString(1, "/certification/EventListenerBase.rules");
            // The rule fires only when Last Name changes and the new value is Sales; the listener
            // below names ruleSet ToSales.
            ps.setString(2, "<dictionary name=\"EventListenerBase\"><ruleSet name=\"ToSales\"><rule name=\"r\">"
                + "previous[\"Last Name\"] != current[\"Last Name\"] and current[\"Last Name\"] == \"Sales\"</rule></ruleSet></dictionary>");
            ps.executeUpdate();
        }
        CertificationAdministrationService administration = Platform.getService(CertificationAdministrationService.class);
        EventListener listener = new EventListener();
        listener.setListenerName("Into sales");
        listener.setRuleSetName("ToSales");
        listener.setActive(true);
        administration.createEventListener(listener);
        // CREATE's result is the new user's key as a String, used by the MODIFY calls and compared
        // with the trigger data's user key.
        String key = (String) orchestrate("CREATE", new EntityOrchestration("User"),
            Map.of("User Login", "EVT1", "Last Name", "Ops", "act_key", 1L)).getResult();

        // Ops to Support changes the name but not to Sales, so no trigger data is kept, as the
        // count of 0 shows.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            orchestrate("MODIFY", new EntityOrchestration("User", key), Map.of("Last Name", "Support")).getProcessStatus());
        CertificationAdministrationServiceInternal admin = Platform.getBean(CertificationAdministrationServiceInternal.class);
        assertEquals(0, admin.getTriggerDataCountByRuleSetName("ToSales"));
        // Support to Sales meets both parts of the rule and leaves one trigger row for this user.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            orchestrate("MODIFY", new EntityOrchestration("User", key), Map.of("Last Name", "Sales")).getProcessStatus());
        List<EventTriggerData> data = admin.getTriggerDataByRuleSetName("ToSales");
        assertEquals(List.of(Long.valueOf(key)), data.stream().map(EventTriggerData::getUserKey).toList());
        assertEquals(List.of("ToSales"), admin.getRuleSetNamesFromTriggerData());

        // the creation task, run without a definition, makes the listener's definition's certification of that user
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName("Sales joiners");
        definition.setCertificationType(3);
        // SYSADMIN's USR_KEY becomes the main reviewer.
        definition.setMainReviewerId(Long.valueOf(RoleFixture.rows("SELECT USR_KEY FROM USR WHERE USR_LOGIN = 'SYSADMIN'").get(0)));
        definition.setIncremental(false);
        definition.setIncrementalWithPreviousStatus(false);
        IDCConfiguration config = new IDCConfiguration();
        // A broad scope of a whole organization, including users with no accounts, so a single
        // user in the result can only come from the trigger data.
        config.setSelectedOrganizationIds(List.of(1L));
        config.setCertifyUsersWithNoAccounts(true);
        definition.setConfiguration(config);
        administration.saveCertificationDefinition(definition);
        EventListener loaded = administration.loadEventListener("Into sales");
        loaded.setCertificationDefinitionName("Sales joiners");
        // Links the listener to the saved definition by its name.
        administration.updateEventListener(loaded);

        assertEquals("3", runCreationTask());
        // of the Sales joiner alone, not of all the users of the definition's organization
        assertEquals(List.of("EVT1"), RoleFixture.rows("SELECT u.USERNAME FROM CERT_CERTS c JOIN CERTD_USER d ON d.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'Sales joiners%'"));
        // The run uses up the trigger data: none remains for the rule set.
        assertEquals(0, admin.getTriggerDataCountByRuleSetName("ToSales"));
        assertEquals(List.of("Into sales Sales joiners ToSales true"), administration.findAllEventListeners().stream().map(l -> l.getListenerName() + " "
            + l.getCertificationDefinitionName() + " " + l.getRuleSetName() + " " + l.isActive()).toList());
        // A null filter counts every listener, here just this one.
        assertEquals(1L, administration.getEventListenerCount(null));

        // refusals: a second listener of the name; a deleted listener is gone
        assertThrows(AlreadyExistsException.class, () -> administration.createEventListener(loaded));
        administration.deleteEventListener("Into sales");
        // Loading a deleted listener yields null rather than throwing.
        assertNull(administration.loadEventListener("Into sales"));
        assertEquals(List.of(), administration.findAllActiveEventListeners());
    }

    /** Runs the creation task without a definition, as a job of the scheduler; the run's status. */
    private static String runCreationTask() throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        JobParameter creator = new JobParameter();
        creator.setName("certificationCreator");
        creator.setDataType("String");
        creator.setValue("SYSADMIN");
        // The job runs the Certification Creation Task with only certificationCreator set, so no
        // definition is given.
        scheduler.scheduleJob(new JobDetails(scheduler.lookupScheduledTask("Certification Creation Task"), "Certification events",
            new HashMap<String, JobParameter>(Map.of("certificationCreator", creator))), trigger());
        // Fires the job at once instead of waiting for its trigger.
        scheduler.triggerNow("Certification events");
        // allMatch is true on an empty history, so the loop also waits for the first run to
        // appear; it polls every 50 ms while each run still has status "5", for at most 1200 × 50
        // ms = 60 s.
        for (int i = 0; i < 1200 && scheduler.getHistoryOfJob("Certification events").stream().allMatch(run -> "5".equals(run.getStatus())); i++) {
            Thread.sleep(50);
        }
        // After a timeout the last status is returned anyway, and the caller's check on it fails.
        return scheduler.getLastHistoryOfJob("Certification events").getStatus();
    }

    private static Trigger trigger() {
        Trigger trigger = new Trigger();
        trigger.setName("Certification events");
        // The start is 86,400,000 ms, 24 hours, ahead, so the trigger does not fire during the
        // test and the only run is the one from triggerNow; a repeat count of 0 allows a single
        // firing.
        trigger.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        trigger.setRepeatCount(0);
        return trigger;
    }
}
