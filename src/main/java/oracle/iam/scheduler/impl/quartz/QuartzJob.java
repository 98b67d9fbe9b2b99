package oracle.iam.scheduler.impl.quartz;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.scheduler.impl.util.SchedulerUtil;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.TaskSupport;
import oracle.iam.scheduler.vo.Task;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

/**
 * A job's run on Quartz: makes the task of the job's class (or of its definition's class), runs
 * it with the job's parameter values and keeps the run as a JobHistory row, "5" (running) while it
 * runs, then "3" (completed), "4" (failed) or "7" (stopped). A job that fails more times in a row
 * than its retry count is paused.
 */
public class QuartzJob implements InterruptableJob {

    static final String RUNNING = "5";
    static final String COMPLETED = "3";
    static final String FAILED = "4";
    static final String STOPPED = "7";

    private volatile Task task;
    /** A stop asked for before the task was made. */
    private volatile boolean interrupted;

    public Task getTask() {
        return task;
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        boolean failed = !run(((JobDetails[]) data.get(QuartzSchedulerImpl.JOBS))[0]);
        int failures = failed ? data.getInt("failcount") + 1 : 0;
        data.put("failcount", failures);
        if (failed && failures > data.getInt(QuartzSchedulerImpl.MAX_SUCESSIVE_FAILURES)) {
            try {
                context.getScheduler().pauseJob(context.getJobDetail().getName(), QuartzSchedulerImpl.group);
            } catch (org.quartz.SchedulerException e) {
                throw new JobExecutionException(e);
            }
        }
    }

    /** Runs the job's task and records the run; false when the task failed. */
    boolean run(JobDetails job) {
        JobHistory history = new JobHistory();
        history.setJobName(job.getName());
        history.setStatus(RUNNING);
        history.setJobStartTime(new Date());
        UnitOfWork uow = Platform.getToplinkSession().getActiveUnitOfWork();
        history = (JobHistory) uow.registerObject(history);
        uow.commitAndResume();
        String status = COMPLETED;
        try {
            String className = job.getTaskClassName();
            if (className == null) {
                ScheduledTask definition = SchedulerUtil.lookupScheduledTask(job.getTaskName());
                className = definition.getClassName();
            }
            task = (Task) Class.forName(className).getDeclaredConstructor().newInstance();
            task.setName(job.getName());
            if (interrupted && task instanceof TaskSupport) {
                ((TaskSupport) task).stop();
            }
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            if (job.getAttributes() != null) {
                for (Map.Entry<String, JobParameter> parameter : job.getAttributes().entrySet()) {
                    parameters.put(parameter.getKey(), parameter.getValue() == null ? null : parameter.getValue().getValue());
                }
            }
            task.execute(parameters);
            if (task instanceof TaskSupport && ((TaskSupport) task).isStop()) {
                status = STOPPED;
            }
        } catch (Exception e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020013", e);
            status = FAILED;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            history.setException(trace.toString());
        } finally {
            task = null;
        }
        history.setStatus(status);
        history.setJobEndTime(new Date());
        uow.commit();
        return !FAILED.equals(status);
    }

    /** Asks the running task (or the one about to run) to stop; only a stoppable task can. */
    public void interrupt() throws UnableToInterruptJobException {
        interrupted = true;
        Task running = task;
        if (running == null) {
            return;
        }
        if (!(running instanceof TaskSupport)) {
            throw new UnableToInterruptJobException("IAM-1020011");
        }
        ((TaskSupport) running).stop();
    }
}
