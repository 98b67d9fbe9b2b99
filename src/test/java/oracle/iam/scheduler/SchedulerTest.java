package oracle.iam.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.impl.quartz.QuartzSchedulerImpl;
import oracle.iam.scheduler.tasks.WaitTask;
import oracle.iam.scheduler.vo.CronTrigger;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SchedulerTest {

    private static SchedulerService scheduler;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("scheduler");
        scheduler = Platform.getService(SchedulerService.class);
        scheduler.createScheduledTask(definition("Wait", WaitTask.class.getName()));
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static ScheduledTask definition(String name, String className) {
        ScheduledTask task = new ScheduledTask();
        task.setName(name);
        task.setClassName(className);
        task.setDescription(name + " task");
        task.setRetryCount(2);
        JobParameter seconds = new JobParameter();
        seconds.setName("Seconds");
        seconds.setDataType("Number");
        seconds.setRequired(true);
        seconds.setHelpText("seconds to wait");
        task.setParameters(new HashMap<String, JobParameter>(Map.of("Seconds", seconds)));
        return task;
    }

    private static JobDetails job(String name, long seconds) {
        JobDetails job = new JobDetails();
        job.setName(name);
        job.setTaskName("Wait");
        job.setTaskKey("-1");
        job.setTaskStatus(true);
        JobParameter value = new JobParameter();
        value.setName("Seconds");
        value.setDataType("Number");
        value.setValue(seconds);
        job.setAttributes(new HashMap<String, JobParameter>(Map.of("Seconds", value)));
        return job;
    }

    private static Trigger every(String name, long millis) {
        Trigger trigger = new Trigger();
        trigger.setName(name);
        trigger.setStartTime(new Date());
        trigger.setRepeatCount(-1);
        trigger.setRepeatInterval(millis);
        return trigger;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    private static int finishedRuns(String job) {
        List<JobHistory> runs = scheduler.getHistoryOfJob(job);
        return (int) runs.stream().filter(h -> !"5".equals(h.getStatus())).count();
    }

    private static org.quartz.Scheduler quartz() {
        return ((QuartzSchedulerImpl) SchedulerFactory.getInstance().getScheduler()).getScheduler();
    }

    @Test
    void definitionsAreCreatedLookedUpListedUpdatedAndDeleted() throws Exception {
        scheduler.createScheduledTask(definition("Nightly", WaitTask.class.getName()));
        ScheduledTask found = scheduler.lookupScheduledTask("Nightly");
        assertEquals(WaitTask.class.getName(), found.getClassName());
        assertEquals(2, found.getRetryCount());
        assertEquals("Number", found.getParameters().get("Seconds").getDataType());
        assertTrue(found.getParameters().get("Seconds").isRequired());
        assertEquals(2, scheduler.lookupScheduledTaskbyClass(WaitTask.class.getName()).length);
        assertEquals(WaitTask.class.getName(), scheduler.listScheduledTasks().get("Nightly"));

        found.setDescription("changed");
        found.setRetryCount(5);
        scheduler.updateScheduledTask(found);
        assertEquals("changed", scheduler.lookupScheduledTask("Nightly").getDescription());
        assertEquals(5, scheduler.lookupScheduledTask("Nightly").getRetryCount());

        assertNull(scheduler.deleteScheduledTask("Nightly"));
        assertNull(scheduler.lookupScheduledTask("Nightly"));
        assertEquals(List.of("Wait"), List.copyOf(scheduler.listScheduledTasks().keySet()));
    }

    @Test
    void jobsRunNowPeriodicallyAndOnCron() throws Exception {
        scheduler.addJob(job("Now", 0));
        scheduler.triggerNow("Now");
        await(() -> finishedRuns("Now") == 1);
        JobHistory run = scheduler.getLastHistoryOfJob("Now");
        assertEquals("3", run.getStatus());
        assertNotNull(run.getJobStartTime());
        assertTrue(!run.getJobEndTime().before(run.getJobStartTime()));

        scheduler.scheduleJob(job("Periodic", 0), every("PeriodicTrigger", 1000));
        await(() -> finishedRuns("Periodic") >= 2);

        CronTrigger cron = new CronTrigger();
        cron.setName("NowCron");
        cron.setStartTime(new Date());
        cron.setTriggerExpression("0/1 * * * * ?");
        scheduler.scheduleJob("Now", cron);
        Trigger[] triggers = scheduler.getTriggersOfJob("Now");
        assertEquals("NowCron", triggers[0].getName());
        assertNotNull(triggers[0].getNextFireTime());
        await(() -> finishedRuns("Now") >= 2);
    }
}
