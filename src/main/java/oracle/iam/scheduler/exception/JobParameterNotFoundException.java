package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: job parameter not found.
 */
public class JobParameterNotFoundException extends SchedulerException {

    public JobParameterNotFoundException(String message) {
        super(message);
    }
}
