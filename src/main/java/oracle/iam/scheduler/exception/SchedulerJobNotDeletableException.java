package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: scheduler job not deletable.
 */
public class SchedulerJobNotDeletableException extends SchedulerException {

    public SchedulerJobNotDeletableException(String message) {
        super(message);
    }
}
