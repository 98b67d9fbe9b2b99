package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 6: a user change that matches an active event listener's rule is kept as its trigger data. */
class EventTriggerTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("certevents");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static OrchestrationResult orchestrate(String operation, EntityOrchestration user, Map<String, Serializable> attrs) {
        Orchestration orch = new Orchestration(operation, true, user);
        orch.setParameter(new HashMap<String, Serializable>(attrs));
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    @Test
    void aMatchingUserChangeRecordsTheListenersTriggerData() throws Exception {
        try (Connection c = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO MDS_DOCUMENTS (MDS_PATH, MDS_CONTENT) VALUES (?, ?)")) {
            ps.setString(1, "/certification/EventListenerBase.rules");
            ps.setString(2, "<dictionary name=\"EventListenerBase\"><ruleSet name=\"ToSales\"><rule name=\"r\">"
                + "previous[\"Last Name\"] != current[\"Last Name\"] and current[\"Last Name\"] == \"Sales\"</rule></ruleSet></dictionary>");
            ps.executeUpdate();
        }
        EventListener listener = new EventListener();
        listener.setListenerName("Into sales");
        listener.setRuleSetName("ToSales");
        listener.setActive(true);
        Platform.getService(CertificationAdministrationService.class).createEventListener(listener);
        String key = (String) orchestrate("CREATE", new EntityOrchestration("User"),
            Map.of("User Login", "EVT1", "Last Name", "Ops", "act_key", 1L)).getResult();

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            orchestrate("MODIFY", new EntityOrchestration("User", key), Map.of("Last Name", "Support")).getProcessStatus());
        CertificationAdministrationServiceInternal admin = Platform.getBean(CertificationAdministrationServiceInternal.class);
        assertEquals(0, admin.getTriggerDataCountByRuleSetName("ToSales"));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
            orchestrate("MODIFY", new EntityOrchestration("User", key), Map.of("Last Name", "Sales")).getProcessStatus());
        List<EventTriggerData> data = admin.getTriggerDataByRuleSetName("ToSales");
        assertEquals(List.of(Long.valueOf(key)), data.stream().map(EventTriggerData::getUserKey).toList());
        assertEquals(List.of("ToSales"), admin.getRuleSetNamesFromTriggerData());
    }
}
