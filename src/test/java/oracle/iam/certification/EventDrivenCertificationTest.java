package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 6: the trigger data of a matching user change, run through the creation task, makes the listener's certification of that user. */
class EventDrivenCertificationTest extends EventTriggerTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certeventcerts");
    }

    @Test
    @Override
    void aMatchingUserChangeRecordsTheListenersTriggerData() throws Exception {
        super.aMatchingUserChangeRecordsTheListenersTriggerData();
        CertificationAdministrationService admin = Platform.getService(CertificationAdministrationService.class);
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName("Sales joiners");
        definition.setCertificationType(3);
        definition.setMainReviewerId(Long.valueOf(RoleFixture.rows("SELECT USR_KEY FROM USR WHERE USR_LOGIN = 'SYSADMIN'").get(0)));
        definition.setIncremental(false);
        definition.setIncrementalWithPreviousStatus(false);
        IDCConfiguration config = new IDCConfiguration();
        config.setSelectedOrganizationIds(List.of(1L));
        config.setCertifyUsersWithNoAccounts(true);
        definition.setConfiguration(config);
        admin.saveCertificationDefinition(definition);
        EventListener listener = admin.loadEventListener("Into sales");
        listener.setCertificationDefinitionName("Sales joiners");
        admin.updateEventListener(listener);

        assertEquals("3", runCreationTask());
        // of the Sales joiner alone, not of all the users of the definition's organization
        assertEquals(List.of("EVT1"), RoleFixture.rows("SELECT u.USERNAME FROM CERT_CERTS c JOIN CERTD_USER d ON d.CERT_ID = c.ID"
            + " JOIN CERTS_USER u ON u.ID = d.USER_ID WHERE c.NAME LIKE 'Sales joiners%'"));
        assertEquals(0, Platform.getBean(CertificationAdministrationServiceInternal.class).getTriggerDataCountByRuleSetName("ToSales"));
        assertEquals(List.of("Into sales Sales joiners ToSales true"), admin.findAllEventListeners().stream().map(l -> l.getListenerName() + " "
            + l.getCertificationDefinitionName() + " " + l.getRuleSetName() + " " + l.isActive()).toList());
        assertEquals(1L, admin.getEventListenerCount(null));

        // refusals: a second listener of the name; a deleted listener is gone
        assertThrows(AlreadyExistsException.class, () -> admin.createEventListener(listener));
        admin.deleteEventListener("Into sales");
        assertNull(admin.loadEventListener("Into sales"));
        assertEquals(List.of(), admin.findAllActiveEventListeners());
    }

    /** Runs the creation task without a definition, as a job of the scheduler; the run's status. */
    private static String runCreationTask() throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        JobParameter creator = new JobParameter();
        creator.setName("certificationCreator");
        creator.setDataType("String");
        creator.setValue("SYSADMIN");
        scheduler.scheduleJob(new JobDetails(scheduler.lookupScheduledTask("Certification Creation Task"), "Certification events",
            new HashMap<String, JobParameter>(Map.of("certificationCreator", creator))), trigger());
        scheduler.triggerNow("Certification events");
        for (int i = 0; i < 600 && scheduler.getHistoryOfJob("Certification events").stream().allMatch(run -> "5".equals(run.getStatus())); i++) {
            Thread.sleep(50);
        }
        return scheduler.getLastHistoryOfJob("Certification events").getStatus();
    }

    private static Trigger trigger() {
        Trigger trigger = new Trigger();
        trigger.setName("Certification events");
        trigger.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        trigger.setRepeatCount(0);
        return trigger;
    }
}
