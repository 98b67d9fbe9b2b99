/*
 * Runs scheduler events for the kernel. execute reads the event's operation and parameters,
 * unwrapping ContextAware values through value, and makes one call on the scheduler from
 * SchedulerFactory. For operations that add, update or create a job, job first builds the
 * JobDetails. RESET_STATUS is handled here instead, by a database pass over running job-history
 * rows that asks the scheduler about each one. Bulk execution, compensation and cancellation do
 * nothing.
 */
package oracle.iam.scheduler.impl.handlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The action of each scheduler event on the entity type JobDetails: carries out the operation
 * (ADD, UPDATE, CREATE AND SCHEDULE, SCHEDULE, SCHEDULE NOW, RESCHEDULE, UNSCHEDULE, DELETE, STOP,
 * PAUSETASK, RESUMETASK, PAUSETRIGGER, START_SCHEDULER, STOP_SCHEDULER, RESET_STATUS) on the
 * program's Quartz scheduler with the event's parameters. A failure fails the event with the
 * scheduler's exception as its cause.
 */
public class JobDetailsActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        // Getting the scheduler happens outside the try, so a failure to create it leaves as
        // IllegalStateException rather than EventFailedException.
        SchedulerService scheduler = SchedulerFactory.getInstance().getScheduler();
        String operation = orchestration.getOperation();
        // Read for every operation, whether or not the event has it. The cast sits outside the
        // try, so a name of another type throws ClassCastException unwrapped.
        String name = (String) value(orchestration, "name");
        Trigger trigger = (Trigger) value(orchestration, "trigger");
        try {
            // Operations match by exact, case-sensitive text. A null operation throws
            // NullPointerException here, which the catch turns into an EventFailedException.
            if (operation.equals("ADD")) {
                scheduler.addJob(job(orchestration));
            } else if (operation.equals("UPDATE")) {
                scheduler.updateJob(job(orchestration));
            } else if (operation.equals("CREATE AND SCHEDULE")) {
                scheduler.scheduleJob(job(orchestration), trigger);
            } else if (operation.equals("SCHEDULE")) {
                scheduler.scheduleJob(name, trigger);
            } else if (operation.equals("SCHEDULE NOW")) {
                NowTrigger now = (NowTrigger) value(orchestration, "nowtrigger");
                if (now == null) {
                    scheduler.triggerNow(name);
                } else {
                    scheduler.triggerNow(name, now);
                }
            } else if (operation.equals("RESCHEDULE")) {
                // The key is triggername here but triggerName for UNSCHEDULE, so an event must use
                // the spelling of its own operation.
                scheduler.rescheduleJob(name, (String) value(orchestration, "triggername"), trigger);
            } else if (operation.equals("UNSCHEDULE")) {
                scheduler.deleteTrigger((String) value(orchestration, "triggerName"));
            } else if (operation.equals("DELETE")) {
                // Only name and lastModifyDate are set; nothing else from the event reaches
                // deleteJob.
                JobDetails job = new JobDetails();
                job.setName(name);
                job.setLastModifyDate((Date) value(orchestration, "lastModifyDate"));
                scheduler.deleteJob(job);
            } else if (operation.equals("STOP")) {
                scheduler.stopJob(name);
            } else if (operation.equals("PAUSETASK")) {
                scheduler.pauseJob(name);
            } else if (operation.equals("RESUMETASK")) {
                scheduler.resumeJob(name);
            } else if (operation.equals("PAUSETRIGGER")) {
                scheduler.pauseTrigger(name);
            } else if (operation.equals("START_SCHEDULER")) {
                scheduler.start();
            } else if (operation.equals("STOP_SCHEDULER")) {
                scheduler.stop();
            } else if (operation.equals("RESET_STATUS")) {
                // Runs the local pass below rather than the service's resetRunningJobStatus.
                resetRunningJobStatus(scheduler);
            } else {
                throw new EventFailedException("No scheduler action for " + operation);
            }
        } catch (Exception e) {
            // Every failure, including the EventFailedException for an unknown operation, is
            // wrapped again, keeping its message and the original as cause.
            throw new EventFailedException(e.getMessage(), e);
        }
        return null;
    }

    /** Ends as stopped ("7") each run recorded as running ("5") whose job runs here no more. */
    private static void resetRunningJobStatus(SchedulerService scheduler) throws Exception {
        // Example: history rows for jobs A and B both hold status "5", and getStatusOfJob gives 5
        // for A and something else for B, so only B's row becomes "7" with end time now. All
        // changes go through one commit; if a status lookup throws, the commit is never reached
        // and no row changes.
        Session session = Platform.getToplinkSession();
        Vector<?> running = session.readAllObjects(JobHistory.class, new ExpressionBuilder().get("status").equal("5"));
        UnitOfWork uow = session.acquireUnitOfWork();
        for (Object row : running) {
            JobHistory history = (JobHistory) row;
            if (scheduler.getStatusOfJob(history.getJobName()) != 5) {
                // registerObject returns the working copy, and only changes to that copy are
                // written by the commit.
                JobHistory clone = (JobHistory) uow.registerObject(history);
                clone.setStatus("7");
                clone.setJobEndTime(new Date());
            }
        }
        uow.commit();
    }

    /** The job that the event's parameters describe. */
    @SuppressWarnings("unchecked")
    private static JobDetails job(Orchestration orchestration) {
        JobDetails job = new JobDetails();
        job.setName((String) value(orchestration, "name"));
        job.setTaskName((String) value(orchestration, "taskName"));
        job.setTaskClassName((String) value(orchestration, "taskClassName"));
        job.setCronScheduleType((String) value(orchestration, "cronScheduleType"));
        job.setJobScheduleType((String) value(orchestration, "jobScheduleType"));
        job.setJobListener((String) value(orchestration, "jobListener"));
        // concurrent arrives as text: only "true", in any case, gives true, and an absent value
        // gives false.
        job.setConcurrent(Boolean.parseBoolean((String) value(orchestration, "concurrent")));
        // taskStatus must be a Boolean; the text "true" gives false.
        job.setTaskStatus(Boolean.TRUE.equals(value(orchestration, "taskStatus")));
        // retrycount may be any Number and defaults to 0 when absent; intValue drops any fraction.
        Number retries = (Number) value(orchestration, "retrycount");
        job.setRetrycount(retries == null ? 0 : retries.intValue());
        job.setLastModifyDate((Date) value(orchestration, "lastModifyDate"));
        job.setTaskKey((String) value(orchestration, "taskKey"));
        // attributes is read without value, so the map itself must not be wrapped. Each entry is
        // unwrapped and cast to JobParameter, a null entry stays null, and with no map the job's
        // attributes are left unset.
        Map<String, ContextAware> attributes = (Map<String, ContextAware>) orchestration.getParameters().get("attributes");
        if (attributes != null) {
            HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();
            for (Map.Entry<String, ContextAware> attribute : attributes.entrySet()) {
                parameters.put(attribute.getKey(),
                        attribute.getValue() == null ? null : (JobParameter) attribute.getValue().getObjectValue());
            }
            job.setAttributes(parameters);
        }
        return job;
    }

    /**
     * An absent key gives null, a ContextAware value gives its wrapped object, and anything else
     * comes back as stored.
     */
    private static Object value(Orchestration orchestration, String name) {
        Object value = orchestration.getParameters().get(name);
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    /**
     * Bulk events are not handled and give no result.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
