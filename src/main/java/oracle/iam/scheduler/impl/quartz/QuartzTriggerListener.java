/*
 * Logs the name of each trigger that fires, misfires or completes, each under its own message key;
 * misfires log at INFO and the other two events at FINE.
 */
package oracle.iam.scheduler.impl.quartz;

import java.util.logging.Level;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Logs each trigger of the scheduler that fires, misfires or completes; it vetoes no run.
 */
public class QuartzTriggerListener implements TriggerListener {

    public String getName() {
        return "QuartzTriggerListener";
    }

    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        Log.LOGGER.log(Level.FINE, "IAM-1020020", trigger.getName());
    }

    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // Returning false lets every fired trigger's job run; true would make Quartz skip the run
        // and call the job listeners' veto callback.
        return false;
    }

    public void triggerMisfired(Trigger trigger) {
        Log.LOGGER.log(Level.INFO, "IAM-1020021", trigger.getName());
    }

    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        Log.LOGGER.log(Level.FINE, "IAM-1020022", trigger.getName());
    }
}
