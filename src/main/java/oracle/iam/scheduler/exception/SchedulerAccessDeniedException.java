package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: scheduler access denied.
 */
public class SchedulerAccessDeniedException extends SchedulerException {

    public SchedulerAccessDeniedException(String message) {
        super(message);
    }
}
