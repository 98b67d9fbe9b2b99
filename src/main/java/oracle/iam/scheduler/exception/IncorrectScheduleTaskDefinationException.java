package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: incorrect schedule task defination.
 */
public class IncorrectScheduleTaskDefinationException extends SchedulerException {

    public IncorrectScheduleTaskDefinationException(String message) {
        super(message);
    }
}
