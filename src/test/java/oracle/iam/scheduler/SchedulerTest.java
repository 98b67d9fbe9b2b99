/*
 * Exercises the scheduler service end to end against a started server: task definitions, jobs
 * built on the Wait task, their triggers, run history, searches and refusals. start registers the
 * Wait definition once for the class, and every job built by job names it, so that registration
 * must happen before all tests. The helpers definition, job and every build the value objects, and
 * await polls a condition every 50 ms for up to 30 seconds. finishedRuns counts history entries
 * whose status is not "5", and quartz reaches the underlying Quartz scheduler to read trigger
 * states. All tests share one scheduler, so job and trigger names must differ between tests.
 */
package oracle.iam.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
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

    /**
     * Shared by every test and helper; set in start after the fixture is up.
     */
    private static SchedulerService scheduler;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("scheduler");
        scheduler = Platform.getService(SchedulerService.class);
        // Registers the Wait definition that job names;
        // definitionsAreCreatedLookedUpListedUpdatedAndDeleted later expects it among the listed
        // task names.
        scheduler.createScheduledTask(definition("Wait", WaitTask.class.getName()));
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Builds a definition with retry count 2 and one required Number parameter named Seconds; the
     * HashMap copy of Map.of gives the definition a modifiable map.
     */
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

    /**
     * Builds a job on the Wait definition registered in start, with the Seconds value stored as a
     * long; historyParametersAndSearch reads this value back as 0L.
     */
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

    /**
     * Trigger that starts now, with repeat count -1 and the given interval in milliseconds;
     * jobsRunNowPeriodicallyAndOnCron relies on it repeating when it waits for at least two runs
     * of a 1000 ms trigger.
     */
    private static Trigger every(String name, long millis) {
        Trigger trigger = new Trigger();
        trigger.setName(name);
        trigger.setStartTime(new Date());
        trigger.setRepeatCount(-1);
        trigger.setRepeatInterval(millis);
        return trigger;
    }

    /**
     * Fails with "timed out" once 30000 ms have passed; the condition is checked before the
     * deadline, so a condition that already holds returns at once without sleeping.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * An entry whose status is still "5" is not counted; the tests wait on this count after each
     * trigger.
     */
    private static int finishedRuns(String job) {
        List<JobHistory> runs = scheduler.getHistoryOfJob(job);
        return (int) runs.stream().filter(h -> !"5".equals(h.getStatus())).count();
    }

    /**
     * Casts the service's scheduler to QuartzSchedulerImpl to reach its Quartz Scheduler; if
     * SchedulerFactory returned another implementation, this would throw ClassCastException.
     */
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
        // Two definitions now use WaitTask: Wait from start and Nightly.
        assertEquals(2, scheduler.lookupScheduledTaskbyClass(WaitTask.class.getName()).length);
        // listScheduledTasks maps each definition name to its class name.
        assertEquals(WaitTask.class.getName(), scheduler.listScheduledTasks().get("Nightly"));

        found.setDescription("changed");
        found.setRetryCount(5);
        // The looked-up object is changed and passed back; the next two lookups read the stored
        // values again.
        scheduler.updateScheduledTask(found);
        assertEquals("changed", scheduler.lookupScheduledTask("Nightly").getDescription());
        assertEquals(5, scheduler.lookupScheduledTask("Nightly").getRetryCount());

        // deleteScheduledTask returns null here, and a later lookup of the deleted name also gives
        // null rather than throwing.
        assertNull(scheduler.deleteScheduledTask("Nightly"));
        assertNull(scheduler.lookupScheduledTask("Nightly"));
        // Exactly these three names must remain, Wait from start and the other two from the
        // fixture; a definition left behind by any other test in the class would break this set.
        assertEquals(Set.of("Certification Creation Task", "Evaluate User Policies", "Wait"), scheduler.listScheduledTasks().keySet());
    }

    @Test
    void jobsRunNowPeriodicallyAndOnCron() throws Exception {
        scheduler.addJob(job("Now", 0));
        scheduler.triggerNow("Now");
        // Waits for exactly one counted run before reading the last history entry, which is
        // expected at status "3" with an end time not before its start.
        await(() -> finishedRuns("Now") == 1);
        JobHistory run = scheduler.getLastHistoryOfJob("Now");
        assertEquals("3", run.getStatus());
        assertNotNull(run.getJobStartTime());
        assertTrue(!run.getJobEndTime().before(run.getJobStartTime()));

        // Passing both the job and the trigger creates Periodic and schedules it in one call; two
        // counted runs show that the 1000 ms trigger repeats.
        scheduler.scheduleJob(job("Periodic", 0), every("PeriodicTrigger", 1000));
        await(() -> finishedRuns("Periodic") >= 2);

        CronTrigger cron = new CronTrigger();
        cron.setName("NowCron");
        cron.setStartTime(new Date());
        // Quartz cron expression that fires every second, starting from second 0.
        cron.setTriggerExpression("0/1 * * * * ?");
        // Attaches the cron trigger to the existing Now job by name; getTriggersOfJob then lists
        // it first, with a next fire time set.
        scheduler.scheduleJob("Now", cron);
        Trigger[] triggers = scheduler.getTriggersOfJob("Now");
        assertEquals("NowCron", triggers[0].getName());
        assertNotNull(triggers[0].getNextFireTime());
        // At least two, because the run from triggerNow above already counts as one.
        await(() -> finishedRuns("Now") >= 2);
    }

    @Test
    void jobsAreStoppedPausedRescheduledUnscheduledDeletedAndReset() throws Exception {
        scheduler.addJob(job("Long", 30));
        scheduler.triggerNow("Long");
        // Waits for status 5 before stopping, then for the run to be counted; the last history
        // status is then expected to be "7".
        await(() -> statusOf("Long") == 5);
        scheduler.stopJob("Long");
        await(() -> finishedRuns("Long") == 1);
        assertEquals("7", scheduler.getLastHistoryOfJob("Long").getStatus());

        Trigger hourly = every("Hourly", 3600000);
        // Start moved an hour ahead, so the trigger is not due while it is paused, resumed and
        // replaced below.
        hourly.setStartTime(new Date(System.currentTimeMillis() + 3600000));
        scheduler.scheduleJob("Long", hourly);
        scheduler.pauseJob("Long");
        // Reads the trigger state from Quartz under group DEFAULT; pausing the job must pause its
        // trigger.
        assertEquals(org.quartz.Trigger.STATE_PAUSED, quartz().getTriggerState("Hourly", "DEFAULT"));
        scheduler.resumeJob("Long");
        assertEquals(org.quartz.Trigger.STATE_NORMAL, quartz().getTriggerState("Hourly", "DEFAULT"));
        // Pausing the trigger by its own name must reach the same paused state.
        scheduler.pauseTrigger("Hourly");
        assertEquals(org.quartz.Trigger.STATE_PAUSED, quartz().getTriggerState("Hourly", "DEFAULT"));

        Trigger daily = every("Daily", 86400000);
        daily.setStartTime(hourly.getStartTime());
        // Replaces Hourly with Daily on the same job, keeping the future start time; Daily must
        // then be the job's only trigger.
        scheduler.rescheduleJob("Long", "Hourly", daily);
        assertEquals(List.of("Daily"), Arrays.stream(scheduler.getTriggersOfJob("Long")).map(Trigger::getName).toList());
        scheduler.deleteTrigger("Daily");
        // Deleting the last trigger leaves the job itself in place, as getJobDetail still finds it
        // below.
        assertEquals(0, scheduler.getTriggersOfJob("Long").length);

        // While stopped, getStatus is expected to be 2 and triggerNow fails with message SCH_STOP.
        // The start call must follow, because the rest of this test and the other tests use the
        // same scheduler.
        scheduler.stop();
        assertEquals(2, scheduler.getStatus());
        SchedulerException refused = assertThrows(SchedulerException.class, () -> scheduler.triggerNow("Long"));
        assertEquals("SCH_STOP", refused.getMessage());
        scheduler.start();
        assertEquals(1, scheduler.getStatus());

        // deleteJob takes the job's details rather than its name; afterwards getJobDetail returns
        // null.
        scheduler.deleteJob(scheduler.getJobDetail("Long"));
        assertNull(scheduler.getJobDetail("Long"));

        // Inserts a JOB_HISTORY row at status "5", with a start time and no end time, under a job
        // name the scheduler never ran.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO JOB_HISTORY (JHS_KEY, JHS_JOB_NAME, JHS_STATUS, JHS_START_TIME) "
                     + "VALUES (JOB_HISTORY_SEQ.NEXTVAL, ?, '5', CURRENT_TIMESTAMP)")) {
            ps.setString(1, "Crashed");
            ps.executeUpdate();
        }
        // resetRunningJobStatus must move that row to status "7" and fill in its end time.
        scheduler.resetRunningJobStatus();
        JobHistory reset = scheduler.getLastHistoryOfJob("Crashed");
        assertEquals("7", reset.getStatus());
        assertNotNull(reset.getJobEndTime());
    }

    /**
     * Turns a SchedulerException into an IllegalStateException so the call fits the
     * BooleanSupplier that await takes.
     */
    private static int statusOf(String job) {
        try {
            return scheduler.getStatusOfJob(job);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void historyParametersAndSearch() throws Exception {
        scheduler.addJob(job("Report", 0));
        scheduler.triggerNow("Report");
        // Each trigger is awaited on its own before the next one, so the count goes to 1 and then
        // to 2.
        await(() -> finishedRuns("Report") == 1);
        scheduler.triggerNow("Report");
        await(() -> finishedRuns("Report") == 2);
        List<JobHistory> runs = scheduler.getHistoryOfJob("Report");
        assertEquals(2, runs.size());
        JobHistory last = scheduler.getLastHistoryOfJob("Report");
        // The last entry must be the one with the highest id among this job's runs.
        assertEquals(last.getId(), runs.stream().mapToLong(JobHistory::getId).max().getAsLong());
        assertEquals("Report", scheduler.getHistoryOfJob(last.getId()).getJobName());
        // getAllHistoryOfJob covers every job, so it is filtered down to Report, which must show
        // exactly its two runs.
        assertTrue(scheduler.getAllHistoryOfJob().stream().filter(h -> "Report".equals(h.getJobName())).count() == 2);

        JobParameter seconds = scheduler.getJobDetail("Report").getAttributes().get("Seconds");
        // The value comes back as the long 0L that job stored, and the parameter has gained a key
        // that Long.valueOf can parse; otherwise it would throw NumberFormatException.
        assertEquals(0L, seconds.getValue());
        assertNotNull(Long.valueOf(seconds.getParameterKey()));

        scheduler.addJob(job("Audit", 0));
        // Audit also uses Wait, so only the name filter keeps it out. The expected results need
        // "wa*" to match Wait and, below, "aud*" to match Audit, so these patterns are expected to
        // ignore case.
        SearchCriteria byTaskAndName = new SearchCriteria(new SearchCriteria("TASK_FILTER", "wa*", SearchCriteria.Operator.EQUAL),
                new SearchCriteria("JOB_NAME_FILTER", "Rep*", SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND);
        Map<String, SearchResult> found = scheduler.searchJobs(byTaskAndName);
        assertEquals(List.of("Report"), List.copyOf(found.keySet()));
        // Each SearchResult carries a history entry; for Report it is at status "3".
        assertEquals("3", found.get("Report").getJobHistory().getStatus());
        // With AND, Report must appear, and Audit is kept out by the NOT_EQUAL name filter.
        SearchCriteria notRunning = new SearchCriteria(new SearchCriteria("JOB_STATUS_FILTER", 2, SearchCriteria.Operator.EQUAL),
                new SearchCriteria("JOB_NAME_FILTER", "Audit", SearchCriteria.Operator.NOT_EQUAL), SearchCriteria.Operator.AND);
        assertTrue(scheduler.searchJobs(notRunning).containsKey("Report"));
        assertTrue(!scheduler.searchJobs(notRunning).containsKey("Audit"));
        // With OR, Audit fails the name filter, so it can appear only through status filter 2; the
        // test expects both jobs.
        SearchCriteria notRunningOrNotAudit = new SearchCriteria(new SearchCriteria("JOB_STATUS_FILTER", 2, SearchCriteria.Operator.EQUAL),
                new SearchCriteria("JOB_NAME_FILTER", "Audit", SearchCriteria.Operator.NOT_EQUAL), SearchCriteria.Operator.OR);
        assertTrue(scheduler.searchJobs(notRunningOrNotAudit).keySet().containsAll(Set.of("Audit", "Report")));
        // getJobs takes a name pattern; only Audit matches "aud*".
        assertEquals(List.of("Audit"), Arrays.asList(scheduler.getJobs("aud*")));
        assertTrue(Arrays.stream(scheduler.getJobsOfSchedulerTask("Wait")).anyMatch(j -> j.getName().equals("Audit")));
    }

    @Test
    void refusals() throws Exception {
        // The message is passed as the failure text, so a different code shows up in the report.
        SchedulerException badName = assertThrows(SchedulerException.class,
                () -> scheduler.scheduleJob(job("bad/name", 0), every("BadNameTrigger", 1000)));
        assertTrue(badName.getMessage().startsWith("IAM-1020050"), badName.getMessage());

        Trigger backwards = every("Backwards", 1000);
        // End time one second before the start time.
        backwards.setEndTime(new Date(backwards.getStartTime().getTime() - 1000));
        IncorrectScheduleTaskDefinationException ended = assertThrows(IncorrectScheduleTaskDefinationException.class,
                () -> scheduler.scheduleJob(job("Backwards", 0), backwards));
        assertTrue(ended.getMessage().startsWith("IAM-1020053"), ended.getMessage());

        JobDetails unknown = job("Unknown", 0);
        unknown.setTaskName("NoSuchTask");
        // A job that names a definition which does not exist is refused by addJob.
        SchedulerException noDefinition = assertThrows(SchedulerException.class, () -> scheduler.addJob(unknown));
        assertTrue(noDefinition.getMessage().startsWith("IAM-1020039"), noDefinition.getMessage());
        // Neither refused job was stored.
        assertNull(scheduler.getJobDetail("Unknown"));
        assertNull(scheduler.getJobDetail("Backwards"));

        // History id -1 gives NoJobHistoryFoundException rather than a null result.
        NoJobHistoryFoundException noHistory = assertThrows(NoJobHistoryFoundException.class, () -> scheduler.getHistoryOfJob(-1L));
        assertTrue(noHistory.getMessage().startsWith("IAM-1020037"), noHistory.getMessage());
    }
}
