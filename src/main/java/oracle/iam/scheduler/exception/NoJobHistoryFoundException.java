package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: no job history found.
 */
public class NoJobHistoryFoundException extends SchedulerException {

    public NoJobHistoryFoundException(String message) {
        super(message);
    }
}
