package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: last modify date not set.
 */
public class LastModifyDateNotSetException extends SchedulerException {

    public LastModifyDateNotSetException(String message) {
        super(message);
    }
}
