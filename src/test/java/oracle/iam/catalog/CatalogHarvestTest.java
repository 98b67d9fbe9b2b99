/*
 * Seeds the operational database with two roles, a resource object, an application instance over
 * it and one entitlement of that instance. It then registers the harvest class as a scheduled task
 * with one job, triggers the job and waits for it to finish. Finally it reads back the catalog
 * rows the harvest wrote, each flattened to one string and ordered by entity type, then catalog
 * id.
 */
package oracle.iam.catalog;

import static oracle.iam.identity.rolemgmt.RoleFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import oracle.iam.catalog.internal.impl.HarvestCatalogImpl;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The harvest, a scheduled job, makes catalog items of roles, application instances and entitlements. */
class CatalogHarvestTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("catalogharvest");
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO UGP (UGP_KEY, UGP_NAME, UGP_DISPLAY_NAME, UGP_DESCRIPTION) VALUES (10, 'Buyers', 'Buyers', 'Orders goods')");
            // Role 11 is stored with ROS_KEY 2 and no display name or description, and it has no
            // row among the expected catalog items; only role 10 does.
            st.executeUpdate("INSERT INTO UGP (UGP_KEY, UGP_NAME, ROS_KEY) VALUES (11, 'Internal', 2)");
            st.executeUpdate("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1, 'Mail')");
            // Instance 5 points at OBJ row 1 inserted just before, and entitlement 7 points at
            // instance 5, so each insert depends on the one above it.
            st.executeUpdate("INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, APP_INSTANCE_NAME, DISPLAY_NAME, OBJ_KEY) VALUES (5, 'MailBox', 'Mail Box', 1)");
            st.executeUpdate("INSERT INTO ENT_LIST (ENT_LIST_KEY, APP_INSTANCE_KEY, ENT_DISPLAY_NAME) VALUES (7, 5, 'Shared Folders')");
        }
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void harvestJobMakesItemsWithTags() throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        ScheduledTask task = new ScheduledTask();
        task.setName("Catalog Harvest");
        task.setClassName(HarvestCatalogImpl.class.getName());
        scheduler.createScheduledTask(task);
        JobDetails job = new JobDetails();
        job.setName("Harvest");
        job.setTaskName("Catalog Harvest");
        job.setTaskKey("-1");
        job.setTaskStatus(true);
        scheduler.addJob(job);
        scheduler.triggerNow("Harvest");
        // Polls while every history entry of the job still has status "5", for at most 1200 rounds
        // of 50 ms, about one minute. An empty history also satisfies allMatch, so the wait
        // continues until a run is recorded.
        for (int i = 0; i < 1200 && scheduler.getHistoryOfJob("Harvest").stream().allMatch(run -> "5".equals(run.getStatus())); i++) {
            Thread.sleep(50);
        }
        // The last run must end with status "3". The catalog then holds one row per seeded entity,
        // with the application instance first and the role last because of the sort by entity
        // type.
        assertEquals("3", scheduler.getLastHistoryOfJob("Harvest").getStatus());
        assertEquals(List.of("ApplicationInstance 5 Mail Box MailBox Mail Box", "Entitlement 7 Shared Folders Shared Folders",
"Role 10 Buyers Buyers Orders goods Default"),
            rows("SELECT ENTITY_TYPE, ENTITY_KEY, ENTITY_DISPLAY_NAME, TAGS FROM CATALOG ORDER BY ENTITY_TYPE, CATALOG_ID"));
    }
}
