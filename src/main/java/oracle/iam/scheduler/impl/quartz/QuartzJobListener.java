/*
 * Logs each job run: Quartz calls jobToBeExecuted before a run, jobExecutionVetoed when a trigger
 * listener blocks it, and jobWasExecuted after it.
 */
package oracle.iam.scheduler.impl.quartz;

import java.util.logging.Level;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Logs each job run of the scheduler: its start, veto and end.
 */
public class QuartzJobListener implements JobListener {

    /**
     * Quartz keeps job listeners by this name, so it must stay unique among them.
     */
    public String getName() {
        return "QuartzJobListener";
    }

    public void jobToBeExecuted(JobExecutionContext context) {
        Log.LOGGER.log(Level.FINE, "IAM-1020017", context.getJobDetail().getName());
    }

    public void jobExecutionVetoed(JobExecutionContext context) {
        Log.LOGGER.log(Level.INFO, "IAM-1020018", context.getJobDetail().getName());
    }

    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        // The name is joined into the message because the third argument carries the exception; it
        // is null after a normal run.
        Log.LOGGER.log(jobException == null ? Level.FINE : Level.WARNING, "IAM-1020019 " + context.getJobDetail().getName(),
                jobException);
    }
}
